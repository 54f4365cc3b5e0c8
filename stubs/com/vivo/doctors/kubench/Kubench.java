package com.vivo.doctors.kubench;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Stand-in for Kubench, the device's OpenGL renderer that CpuActivity times. Instead of its GL
 * scene it renders FRAMES frames of a moving gradient in software, times that loop, and returns
 * the duration in ms, with the test's name, the way BenchTest.readResult reads it.
 */
public class Kubench extends Activity {

    static final int FRAMES = 200;
    private static final int SIZE = 256;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[SIZE * SIZE];
        long start = System.nanoTime();
        for (int f = 0; f < FRAMES; f++) {
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    pixels[y * SIZE + x] = 0xFF000000 | ((x + f) & 0xFF) << 16
                            | ((y + 2 * f) & 0xFF) << 8 | ((x ^ y) & 0xFF);
                }
            }
            frame.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        }
        long duration = (System.nanoTime() - start) / 1000000;
        setResult(RESULT_OK, new Intent()
                .putExtra(BenchTest.EXTRA_TEST, getIntent().getStringExtra(BenchTest.EXTRA_TEST))
                .putExtra(BenchTest.EXTRA_DURATION, duration));
        finish();
    }
}
