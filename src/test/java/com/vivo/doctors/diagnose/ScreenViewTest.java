/*
 * Renders the colour view with native graphics on a fixed 360x640 dp screen and samples its centre
 * pixel after each tap. This checks the order of the colour cycle and its wrap back to the start.
 */
package com.vivo.doctors.diagnose;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenViewTest {

    /**
     * Draws the view into a bitmap of its own size and reads the middle pixel, so only the fill
     * colour counts.
     */
    private static int colourOf(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void eachTapShowsTheNextColourAndWrapsAround() {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        // The view under test is the first child of the layout root.
        View view = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Six taps move from white through five colours and back to white, so the last entry
        // checks the wrap; the tap after the final check is not asserted.
        int[] colours = {Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.GRAY, Color.WHITE};
        for (int colour : colours) {
            assertEquals(colour, colourOf(view));
            // Only ACTION_UP is sent, and that alone moves the view to the next colour.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }
}
