/*
 * Records finger strokes as lists of integer points and redraws them as red, 10-pixel,
 * anti-aliased line segments. onTouchEvent starts a new stroke on down, adds points on move and
 * files the stroke into strokes on up. onDraw draws every finished stroke, then the stroke in
 * progress. Strokes are never cleared, so all drawing stays until the view is recreated.
 */
package com.vivo.doctors.diagnose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class TouchScreenView extends View {

	private Paint paint = new Paint();
	private Point startPoint = null;
	private Point currentPoint = null;
	private ArrayList<ArrayList<Point>> strokes = null;
	private ArrayList<Point> currentStroke = null;

	public TouchScreenView(Context context) {
		super(context);
		initPaint();
	}

	public TouchScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	/**
	 * This also creates the strokes list that onDraw reads, so both constructors must call it.
	 */
	private void initPaint() {
		this.paint = new Paint();
		this.paint.setColor(Color.RED);
		this.paint.setStrokeWidth(10.0F);
		this.paint.setAntiAlias(true);
		this.strokes = new ArrayList();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int strokeNumber = this.strokes.size();
		// Nothing is drawn before the first touch. Once any stroke exists, currentStroke is
		// non-null.
		if ((strokeNumber <= 0) && (this.currentStroke == null))
			return;
		for (int i = 0; i < strokeNumber; i++) {
			ArrayList<Point> stroke = this.strokes.get(i);
			// A stroke of n points gives n-1 segments, so a single tap draws nothing.
			for (int j = 0; j < stroke.size() - 1; j++) {
				Point p1 = stroke.get(j);
				Point p2 = stroke.get(j + 1);
				canvas.drawLine(p1.x, p1.y, p2.x, p2.y, this.paint);
			}
		}
		int size = this.currentStroke.size() - 1;
		for (int i = 0; i < size; i++) {
			Point p1 = (Point) this.currentStroke.get(i);
			Point p2 = (Point) this.currentStroke.get(i + 1);
			canvas.drawLine(p1.x, p1.y, p2.x, p2.y, this.paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.currentStroke = new ArrayList();
			this.startPoint = new Point((int) event.getX(), (int) event.getY());
			this.currentStroke.add(this.startPoint);
			break;
		case MotionEvent.ACTION_MOVE:
			this.currentPoint = new Point((int) event.getX(),
					(int) event.getY());
			this.currentStroke.add(this.currentPoint);
			// The view redraws only on move. ACTION_DOWN adds just one point, and one point draws
			// nothing.
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// The finished list is still currentStroke too, so it is drawn twice until the next
			// down replaces it.
			this.strokes.add(this.currentStroke);
			break;
		}

		return true;
	}
}
