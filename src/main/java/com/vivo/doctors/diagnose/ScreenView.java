/*
 * Fills the whole view with one solid color and moves to the next color each time a touch is
 * lifted. The colors cycle through white, red, green, blue, magenta and gray.
 */
package com.vivo.doctors.diagnose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScreenView extends View {

	private int[] colors = { Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
			Color.MAGENTA, Color.GRAY };
	private int colorIndex = 0;

	public ScreenView(Context context) {
		super(context);
	}

	public ScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The index wraps here, not in onTouchEvent. After gray (index 5) a tap makes it 6, and
		// the next draw resets it to 0, which is white.
		if (colorIndex >= colors.length)
			colorIndex = 0;
		canvas.drawColor(colors[colorIndex]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			colorIndex++;
			invalidate();
			break;
		}

		// Returning true for every action claims the gesture, so the later ACTION_UP is delivered
		// to this view.
		return true;
	}

}
