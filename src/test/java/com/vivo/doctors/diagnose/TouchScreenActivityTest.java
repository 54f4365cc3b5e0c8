/*
 * Drags a finger across the touch test view, then renders the view with native graphics on a fixed
 * screen size. It checks that the stroke is drawn red along the path and that nothing is drawn
 * away from it.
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
public class TouchScreenActivityTest {

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and there is no meta state; only the action and the
        // position matter here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void fingerDrawsARedLine() {
        TouchScreenActivity activity = Robolectric.buildActivity(TouchScreenActivity.class).setup().get();
        // The drawing view is the second child of the layout root.
        View view = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        touch(view, MotionEvent.ACTION_MOVE, 300, 200);
        touch(view, MotionEvent.ACTION_UP, 300, 200);

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // (200,200) lies on the stroke from (100,200) to (300,200); (200,300) is 100 pixels below
        // it, off the stroke, and stays transparent.
        assertEquals(Color.RED, bitmap.getPixel(200, 200));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(200, 300));
    }
}
