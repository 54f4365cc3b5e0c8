/*
 * Draws a fading trail behind a touch gesture on a transparent overlay. Touch handlers on the UI
 * thread add points to a shared list. On each frame, the drawing thread from the parent class
 * clears the canvas and strokes the list as smoothed curve segments whose opacity rises toward the
 * newest point. One point drops off the front each frameInterval milliseconds, so the trail
 * shrinks once the finger stops. All list access locks on the list itself.
 */
package com.vivo.remoteassistance.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.vivo.remoteassistance.util.DensityUtils;

import java.util.ArrayList;

/**
 * show blade trailer
 */
public class GestureBladeView extends DrawingSurfaceView {

    private static String TAG = "GestureBladeView";
    /**
     * Touch points, oldest first, capped at 80; both the UI thread and the drawing thread use the
     * list, so every access locks on it.
     */
    private ArrayList<PointF> points;
    private Paint paint;
    private Context context;
    private float lastX;
    private float lastY;
    public Canvas canvas;
    private int bladeColor = Color.GREEN;
    long lastFrameTime = 0;
    /**
     * Milliseconds between removals of the oldest point: 100 after touch down, 30 after
     * speedUpFade.
     */
    int frameInterval = 100;

    public GestureBladeView(Context context) {
        super(context);
        init(context);
    }

    public GestureBladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GestureBladeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GestureBladeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        points = new ArrayList<>();
    }

    private void clearCanvas(Canvas canvas) {
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    private void drawBlade(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        synchronized (points) {
            Path path = new Path();
            // 18 dp converted to pixels, recomputed on every frame.
            int strokeWidth = DensityUtils.dp2px(context, 18);
            paint.setStyle(Paint.Style.STROKE);
            if (points.size() > 1) {
                Float x1 = points.get(0).x;
                Float y1 = points.get(0).y;
                // Each segment is a quadratic curve that starts where the previous one ended, uses
                // point i as its control point and ends at the midpoint of points i and i+1. This
                // gives a smooth line through the samples.
                for (int i = 0; i < points.size() - 1; i++) {
                    Float x2 = points.get(i).x;
                    Float y2 = points.get(i).y;
                    Float x3 = (x2 + points.get(i + 1).x) / 2;
                    Float y3 = (y2 + points.get(i + 1).y) / 2;
                    path.moveTo(x1, y1);
                    path.quadTo(x2, y2, x3, y3);
                    paint.setColor(bladeColor);
                    // Only the newest segment gets a round cap, so the head of the trail is
                    // rounded while the joins between segments stay flat.
                    if (i == points.size() - 2) {
                        paint.setStrokeCap(Paint.Cap.ROUND);
                    } else {
                        paint.setStrokeCap(Paint.Cap.BUTT);
                    }
                    paint.setStrokeWidth(strokeWidth);
                    // Integer alpha ramp: with 5 points the step is 255/5 = 51, so the four
                    // segments get 51, 102, 153 and 204. Older segments are fainter.
                    paint.setAlpha((255 / points.size()) * (i + 1));
                    canvas.drawPath(path, paint);
                    path.reset();
                    x1 = x3;
                    y1 = y3;
                }

                // A straight stroke closes the gap from the last midpoint to the newest point, in
                // a separate color.
                Float x = points.get(points.size() - 1).x;
                Float y = points.get(points.size() - 1).y;
                path.moveTo(x1, y1);
                path.lineTo(x, y);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(0x14FF0000);
                canvas.drawPath(path, paint);

                // At 80 points the oldest is also dropped here, and the newest position is stored
                // in lastX and lastY.
                if (points.size() >= 80) {
                    lastX = points.get(points.size() - 1).x;
                    lastY = points.get(points.size() - 1).y;
                    points.remove(0);
                }

            } else {
                paint.setColor(bladeColor);
                paint.setStyle(Paint.Style.FILL);
                if (lastX != 0 && lastY != 0) {

                }
            }
        }
    }

    public void speedUpFade() {
        synchronized (points) {

        }
        // Drops a point every 30 ms instead of 100 ms, so a full 80-point trail drains in about
        // 2.4 s instead of 8 s.
        frameInterval = 30;
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        this.canvas = canvas;
        long currentTime = System.currentTimeMillis();
        // The first frame only starts the clock, so no point is dropped on it.
        if (lastFrameTime == 0) {
            lastFrameTime = currentTime;
        }
        // At most one point is removed per frame, however much time has passed.
        if (currentTime - lastFrameTime > frameInterval) {
            synchronized (points) {
                if (points.size() >= 1) {
                    points.remove(0);
                }
            }
            lastFrameTime = currentTime;
        }
        // The CLEAR mode wipes the previous frame to full transparency before the trail is
        // redrawn.
        clearCanvas(canvas);
        drawBlade(canvas);
    }

    public void onTouchDown(MotionEvent event) {
        PointF pointF = new PointF(event.getX(), event.getY());
        // A new touch restores the slow fade and restarts the trail from this one point.
        frameInterval = 100;
        synchronized (points) {
            points.clear();
            points.add(pointF);
        }
    }

    public void onTouchMove(MotionEvent event) {
        PointF pointF = new PointF(event.getX(), event.getY());
        synchronized (points) {
            // The same 80-point cap as in drawBlade keeps the list bounded while the finger moves.
            if (points.size() >= 80) {
                points.remove(0);
            }
            points.add(pointF);
        }
    }
}
