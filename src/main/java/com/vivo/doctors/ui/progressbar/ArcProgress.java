/*
 * Draws a 270-degree track, a clockwise fill in proportion to a progress clamped to 0-100, the
 * number with its suffix in the centre, and bottomText in the gap at the foot of the arc. Every
 * size, stroke width and text size comes from the smaller side of the view, so the drawing scales
 * with its layout. Each setter stores its value and calls invalidate to redraw.
 */
package com.vivo.doctors.ui.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The score arc of the scan button: an open arc filled to progress/100, the number with its suffix
 * in the middle and a line of text below.
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress = 0;
    private String bottomText = "";
    private String suffixText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values outside 0-100 are clamped: 150 draws a full arc and shows 100, and -5 shows 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 20f;
        // The square of side size is centred in the view and inset by one stroke width on each
        // side, which keeps the thick, round-capped stroke inside it. For a 200x300 view: size
        // 200, stroke 10, and the rectangle runs from (10,60) to (190,240).
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        arcRect.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        // Angles run clockwise from three o'clock, so 135 degrees is the lower left, and the
        // 270-degree sweep ends at the lower right, leaving the gap at the bottom.
        float startAngle = 270f - ARC_ANGLE / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(arcRect, startAngle, ARC_ANGLE, false, paint);
        paint.setColor(Color.rgb(0x2E, 0x9B, 0xE6));
        // The fill sweeps 2.7 degrees per point, so progress 40 gives 108 degrees.
        canvas.drawArc(arcRect, startAngle, ARC_ANGLE * progress / 100f, false, paint);

        // The shared Paint is switched from stroke to fill before drawing text, since text drawn
        // in stroke style would come out outlined.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 4f);
        // The text is centred horizontally, and its baseline is pushed down by size/12 so the
        // size/4 digits sit about in the middle; for size 200 that is 50 px text with a baseline
        // about 17 px below the centre.
        canvas.drawText(progress + suffixText, getWidth() / 2f, getHeight() / 2f + size / 12f, paint);
        paint.setTextSize(size / 12f);
        // The bottom line's baseline is the bottom edge of the arc rectangle, which puts it in the
        // opening between the ends of the arc.
        canvas.drawText(bottomText, getWidth() / 2f, arcRect.bottom, paint);
    }
}
