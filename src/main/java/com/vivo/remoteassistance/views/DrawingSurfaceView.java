/*
 * Transparent SurfaceView drawn above the window by a background loop that locks the canvas,
 * passes it to drawFrame and posts it. The loop starts when the surface is created and stops when
 * it is destroyed. Subclasses supply the picture by overriding drawFrame, which draws nothing
 * here.
 */
package com.vivo.remoteassistance.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class DrawingSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private DrawThread drawThread;

    public DrawingSurfaceView(Context context) {
        super(context);
        init();
    }

    public DrawingSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawingSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DrawingSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Putting the surface on top with a translucent format lets the content underneath show
        // through any area that is cleared.
        setZOrderOnTop(true);
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);
    }

    /**
     * Runs on the drawing thread, not the UI thread, once per loop pass; the canvas can be null,
     * so overrides must check it.
     */
    protected void drawFrame(Canvas canvas) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each surface creation gets a fresh runnable and thread, so every create/destroy pair
        // runs its own loop.
        drawThread = new DrawThread();
        new Thread(drawThread).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only sets the flag; the thread finishes its current pass and then exits, and nothing
        // waits for it.
        drawThread.stopDrawing();
    }

    private class DrawThread implements Runnable {

        private boolean isRunning = true;

        @Override
        public void run() {
            // No delay is inserted between passes.
            while (isRunning) {
                Canvas canvas = holder.lockCanvas();
                drawFrame(canvas);
                // lockCanvas can return null, and then there is nothing to post.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        public void stopDrawing() {
            isRunning = false;
        }
    }
}
