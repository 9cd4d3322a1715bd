/*
 * Draws a white ring, a floor circle in floorColor scaled by floorScaleValue, and, while checked,
 * a tick cut to the share of its length given by progress. A click flips the state through toggle
 * and then starts the check or uncheck animators, whose updates go to CheckBoxProgressUpdater and
 * CheckBoxRadiusUpdater. setChecked instead jumps straight to the end values. While isAnimating is
 * set, onDraw itself advances the tick's progress by a tenth per frame. All drawing state sits in
 * public fields, so code outside the view can read and set it.
 */
package com.alravio.withu.modules.filepicker.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import app.anim.CheckBoxProgressUpdater;
import app.anim.CheckBoxRadiusUpdater;

/**
 * Round check box of the picker grid: a tap toggles it with an animation in which the coloured
 * floor grows (or shrinks) and the tick draws itself.
 */
public class SmoothCheckBox extends View implements Checkable {

    /**
     * Has no members; its private constructor leaves the static companion field as the only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * onDraw always draws circles and never reads a style.
     */
    public enum Style {
        CIRCLE
    }

    public static final Companion companion = new Companion();
    public static final Style DEFAULT_STYLE = Style.CIRCLE;
    /** The checked colour the floor turns to. */
    public static final int TARGET_FLOOR_COLOR = 0xFFFB4846;
    /**
     * Length in milliseconds of both the floor and the scale animators, in either direction.
     */
    private static final long DURATION = 300;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    /**
     * Read by onDraw to decide whether to draw the tick. Writing it directly skips the listener
     * call and the redraw that setChecked performs.
     */
    public boolean isChecked;
    public boolean isAnimating;
    /** How much of the tick is drawn, 0-1. */
    public float progress;
    /** Scale of the tick. */
    public float scaleValue = 1f;
    /** Scale of the coloured floor. */
    public float floorScaleValue;
    /**
     * Starts as baseFloorColor; setChecked switches it between TARGET_FLOOR_COLOR and
     * baseFloorColor.
     */
    public int floorColor;
    public int baseFloorColor = 0xFFDFDFDF;
    public int altFloorColor = TARGET_FLOOR_COLOR;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint floorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on each draw: tick holds the full tick and tickPart the drawn share of it, so onDraw
     * allocates no paths.
     */
    private final Path tick = new Path();
    private final Path tickPart = new Path();
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths scale with density, 2dp for the ring and 2.5dp for the tick, so at density
        // 3 they are 6 and 7.5 pixels.
        float density = getResources().getDisplayMetrics().density;
        floorColor = baseFloorColor;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.WHITE);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeWidth(2.5f * density);
        tickPaint.setColor(Color.WHITE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle flips isChecked and tells the listener before any animation starts.
                // progress goes back to 0 so the tick is redrawn from its start.
                toggle();
                isAnimating = false;
                progress = 0f;
                if (isChecked) {
                    animateChecked();
                } else {
                    animateUnchecked();
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /** Mixes two colours: ratio 0 gives the first, 1 the second. */
    public static int blend(int first, int second, float ratio) {
        // Each channel is mixed linearly and truncated. Opaque black and opaque white at ratio 0.5
        // give alpha 255 and 127 for red, green and blue, since 127.5 is cut to 127.
        float inverse = 1f - ratio;
        return Color.argb(
                (int) (Color.alpha(first) * inverse + Color.alpha(second) * ratio),
                (int) (Color.red(first) * inverse + Color.red(second) * ratio),
                (int) (Color.green(first) * inverse + Color.green(second) * ratio),
                (int) (Color.blue(first) * inverse + Color.blue(second) * ratio));
    }

    @Override
    public void setChecked(boolean checked) {
        // Does nothing when the state is unchanged, so there is no redraw and no listener call.
        if (isChecked == checked) return;
        isChecked = checked;
        // Without animation: the final look at once.
        isAnimating = false;
        // The tick, its scale and the floor all jump to full (1) or empty (0), matching where the
        // animations would end.
        progress = checked ? 1f : 0f;
        scaleValue = checked ? 1f : 0f;
        floorScaleValue = checked ? 1f : 0f;
        floorColor = checked ? TARGET_FLOOR_COLOR : baseFloorColor;
        invalidate();
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        // Only flips the flag and notifies. It neither redraws nor sets the animation values; the
        // click handler starts those right after.
        isChecked = !isChecked;
        if (listener != null) listener.onCheckedChanged(this, isChecked);
    }

    public void animateChecked() {
        // Set before the animators start so onDraw keeps stepping the tick's progress on each
        // frame.
        isAnimating = true;
        // Both animators run from 0 to 1 together over DURATION, and each update goes to an
        // updater built with this view and 0.
        ValueAnimator floor = ValueAnimator.ofFloat(0f, 1f);
        floor.addUpdateListener(new CheckBoxProgressUpdater(this, 0));
        floor.setDuration(DURATION);
        floor.start();
        ValueAnimator scale = ValueAnimator.ofFloat(0f, 1f);
        scale.addUpdateListener(new CheckBoxRadiusUpdater(this, 0));
        scale.setDuration(DURATION);
        scale.start();
        invalidate();
    }

    public void animateUnchecked() {
        // isChecked is already false when the click handler calls this, so onDraw draws no tick
        // while the floor and scale animators run from 1 back to 0 with updaters built with 1.
        isAnimating = false;
        progress = 0f;
        ValueAnimator floor = ValueAnimator.ofFloat(1f, 0f);
        floor.addUpdateListener(new CheckBoxProgressUpdater(this, 1));
        floor.setDuration(DURATION);
        floor.start();
        ValueAnimator scale = ValueAnimator.ofFloat(1f, 0f);
        scale.addUpdateListener(new CheckBoxRadiusUpdater(this, 1));
        scale.setDuration(DURATION);
        scale.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves room for the ring's stroke. A 48 by 48 pixel box at density 2 has
        // centre 24, stroke 4 and radius 20.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        floorPaint.setColor(floorColor);
        // The floor is drawn first and the ring after it, so the ring stays on top of the floor at
        // any scale.
        canvas.drawCircle(cx, cy, radius * floorScaleValue, floorPaint);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (isChecked) {
            tick.reset();
            float s = radius * scaleValue;
            // Tick corners relative to the centre, scaled by s. With centre 24 and s 20 the points
            // are (14, 24), (22, 32) and (35, 17).
            tick.moveTo(cx - s * 0.5f, cy);
            tick.lineTo(cx - s * 0.1f, cy + s * 0.4f);
            tick.lineTo(cx + s * 0.55f, cy - s * 0.35f);
            PathMeasure measure = new PathMeasure(tick, false);
            tickPart.reset();
            // Copies the first progress share of the path's length; at 0.5, half the tick is
            // drawn.
            measure.getSegment(0, measure.getLength() * progress, tickPart, true);
            canvas.drawPath(tickPart, tickPaint);
            if (isAnimating && progress < 1f) {
                // Advances a tenth per frame, so about ten frames draw the full tick, each frame
                // scheduling the next with postInvalidateOnAnimation.
                progress = Math.min(1f, progress + 0.1f);
                postInvalidateOnAnimation();
            } else {
                isAnimating = false;
            }
        }
    }
}
