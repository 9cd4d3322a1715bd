/*
 * Draws a circular progress indicator in code. The constructor sets up two stroke paints, and the
 * setters store the indeterminate mode, clamped progress, max and arc colour, each followed by an
 * invalidate. onDraw fits a square ring inside the padding, draws the faint track, then draws
 * either a spinning quarter arc or a sweep proportional to progress/max that starts at the top.
 * While indeterminate and visible, each frame schedules the next, so the arc keeps turning without
 * a timer.
 */
package com.alravio.withu.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress view shown over images while they download: a faint ring with an arc for the
 * progress (0-100), or a turning arc while indeterminate.
 */
public class CircularProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean indeterminate = true;
    private int progress;
    private int max = 100;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 3dp stroke, for example 6 px at density 2.0, shared by track and arc.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(64, 255, 255, 255));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped into 0..max; for example, 150 with max 100 stores 100.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setMax(int max) {
        // Kept at least 1, so onDraw's division by max never divides by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the stroke's outer edge within the square.
        float inset = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // A square of the smaller inner side, centred; for example, 100x60 px with no padding
        // gives size 60, left 20, top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(bounds, trackPaint);
        if (indeterminate) {
            // A quarter arc going round once a second.
            float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
            canvas.drawArc(bounds, start, 90, false, arcPaint);
            if (getVisibility() == VISIBLE) {
                // Requests a redraw on the next frame only while visible.
                postInvalidateOnAnimation();
            }
        } else {
            // -90 degrees is 12 o'clock; progress 25 of 100 sweeps 90 degrees clockwise.
            canvas.drawArc(bounds, -90, 360f * progress / max, false, arcPaint);
        }
    }
}
