/*
 * Draws freehand strokes from touch events. drawTouch posts each event to the view's thread, where
 * a DOWN starts a new Path and any other action extends the newest one. onDraw then paints every
 * stored path with one red, 8-pixel, anti-aliased stroke. The shown code never clears the path
 * list, so paths build up for the view's lifetime.
 */
package com.vivo.remoteassistance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawCanvas extends View {
    public DrawCanvas(Context context) {
        super(context);

        initPaint();
    }

    public DrawCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public DrawCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.parseColor("#FF0000"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setAntiAlias(true);
    }

    ArrayList<Path> paths = new ArrayList<>();

    Paint paint = new Paint();

    /**
     * Reads the event later, inside the posted Runnable, so the caller must not recycle the event
     * before it runs; always returns true.
     */
    public boolean drawTouch(final MotionEvent event) {

        post(new Runnable() {
            @Override
            public void run() {


                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Path newPath = new Path();
                    paths.add(newPath);
                    paths.get(paths.size() - 1).moveTo(event.getX(), event.getY());
                } else {
                    float x = event.getX();
                    float y = event.getY();
                    // Skips a move that arrives before any DOWN, when there is no path to extend.
                    if(paths.size() > 0) {
                        paths.get(paths.size() - 1).lineTo(x, y);
                    }
                }
                invalidate();
            }
        });
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paint);
        }
    }
}
