/*
 * Keeps the drawn path in pattern and a selected flag per dot, both indexed row * 3 + column and
 * cleared at each new touch. Touch moves hit-test every reported point with dotAt and pass new
 * dots to addDotAt. addDotAt appends each new dot, starts its grow animation (running
 * PatternDrawRunnable when it ends) and starts a short line animation whose end point lives in the
 * dot's DotState. onDraw reads pattern, selected and the DotStates to draw the lines, the line to
 * the finger and the dots, colouring them by the mode set through setViewMode.
 */
package com.alravio.withu.modules.patternlockview.patternlockview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots the user joins with a finger. Touched dots grow and shrink back, the line
 * follows the finger, and when the finger lifts the listener gets the pattern as the dot indexes
 * (row * 3 + column) in the order drawn.
 */
public class PatternLockView extends View {

    /**
     * onDraw paints lines and selected dots red for MODE_WRONG and white for any other value;
     * clearPattern returns to MODE_CORRECT.
     */
    public static final int MODE_CORRECT = 0;
    public static final int MODE_WRONG = 1;
    private static final int SIZE = 3;

    /** Draw state of one dot: its current size and, while the line to it animates, the line end. */
    public static class DotState {
        public float size;
        /**
         * Float.MIN_VALUE is the smallest positive float, not a negative one. onDraw treats it as
         * "no line end yet" and uses the dot's centre instead.
         */
        public float currentX = Float.MIN_VALUE;
        public float currentY = Float.MIN_VALUE;
        /**
         * The line animator. onDraw reads currentX and currentY only while this is set, and
         * clearPattern cancels it and sets it to null.
         */
        public ValueAnimator animator;
    }

    public interface OnPatternListener {
        void onPatternStarted();

        void onPatternComplete(List<Integer> pattern);
    }

    // Values of the size animation PatternDrawRunnable starts once the grow animation ends.
    public float animationStartValue;
    public float animationEndValue;
    /**
     * Milliseconds for the grow animation each new dot gets.
     */
    public long animationDuration = 190;
    public Interpolator animationInterpolator = new DecelerateInterpolator();

    /**
     * One state per dot; dot i sits in column i % 3 and row i / 3, so dot 5 is row 1, column 2.
     */
    private final DotState[] dotStates = new DotState[SIZE * SIZE];
    private final List<Integer> pattern = new ArrayList<>();
    /**
     * Keeps a dot from joining the pattern twice.
     */
    private final boolean[] selected = new boolean[SIZE * SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dots are drawn with half their size as radius: 10dp normally, growing towards 24dp when
     * reached.
     */
    private final float normalDotSize;
    private final float selectedDotSize;
    /**
     * Last touch point, used only for the line to the finger while a pattern is in progress.
     */
    private float fingerX = -1;
    private float fingerY = -1;
    private boolean inProgress;
    private int mode = MODE_CORRECT;
    private OnPatternListener listener;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        normalDotSize = 10 * density;
        selectedDotSize = 24 * density;
        for (int i = 0; i < dotStates.length; i++) {
            dotStates[i] = new DotState();
            dotStates[i].size = normalDotSize;
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(3 * density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public List<Integer> getPattern() {
        // Returns a copy, so callers keep their list after the view clears its own.
        return new ArrayList<>(pattern);
    }

    public void setViewMode(int mode) {
        // Only repaints; the pattern stays as drawn.
        this.mode = mode;
        invalidate();
    }

    public void clearPattern() {
        // Cancels each dot's line animator and resets its size, leaving the view blank and back in
        // correct mode.
        pattern.clear();
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
            if (dotStates[i].animator != null) dotStates[i].animator.cancel();
            dotStates[i].animator = null;
            dotStates[i].size = normalDotSize;
        }
        inProgress = false;
        mode = MODE_CORRECT;
        invalidate();
    }

    private float centerX(int column) {
        // Cells split the padded width in three. A width of 300 with no padding gives 100 pixel
        // cells and centres column 1 at 150; centerY does the same for rows.
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
        return getPaddingLeft() + cell * column + cell / 2;
    }

    private float centerY(int row) {
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
        return getPaddingTop() + cell * row + cell / 2;
    }

    private int dotAt(float x, float y) {
        float cellW = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
        float cellH = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
        // The hit radius is 35% of the smaller cell side, 35 pixels for 100 pixel cells. Because 2
        // * 35 is under 100 the circles never overlap, so at most one dot can match.
        float hit = Math.min(cellW, cellH) * 0.35f;
        for (int i = 0; i < SIZE * SIZE; i++) {
            float dx = x - centerX(i % SIZE);
            float dy = y - centerY(i / SIZE);
            if (dx * dx + dy * dy <= hit * hit) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always starts from empty, even if the last pattern was still showing
                // as wrong.
                clearPattern();
                inProgress = true;
                if (listener != null) listener.onPatternStarted();
                addDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Fast swipes batch several points into one move event, and checking each of them
                // catches dots the finger crossed between frames.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    addDotAt(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                addDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // The pattern stays on screen after the finger lifts, until the next touch or
                // clearPattern. An empty pattern is not reported.
                inProgress = false;
                invalidate();
                if (!pattern.isEmpty() && listener != null) listener.onPatternComplete(getPattern());
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is wiped without telling the listener.
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    /**
     * Only dots under a touch point are added, so going from 0 to 2 without passing over 1 leaves
     * 1 out.
     */
    private void addDotAt(float x, float y) {
        fingerX = x;
        fingerY = y;
        int dot = dotAt(x, y);
        if (dot >= 0 && !selected[dot]) {
            // The line to a new dot starts at the previous dot's centre, or for the first dot at
            // the dot itself, giving a zero-length line.
            float fromX = pattern.isEmpty() ? centerX(dot % SIZE) : centerX(pattern.get(pattern.size() - 1) % SIZE);
            float fromY = pattern.isEmpty() ? centerY(dot / SIZE) : centerY(pattern.get(pattern.size() - 1) / SIZE);
            selected[dot] = true;
            pattern.add(dot);
            final DotState state = dotStates[dot];
            // Grow the dot, then shrink it back with the values PatternDrawRunnable reads.
            animationStartValue = selectedDotSize;
            // These fields are shared by all dots and are overwritten for each new one.
            animationEndValue = normalDotSize;
            startDotAnimation(normalDotSize, selectedDotSize, animationDuration, animationInterpolator, state,
                    new PatternDrawRunnable(this, state));
            // Runs from 0 to 1 over 100 ms. The update listener gets the start point, the end
            // point and this dot's state, and onDraw uses that state's currentX and currentY while
            // state.animator is set.
            ValueAnimator line = ValueAnimator.ofFloat(0f, 1f);
            line.addUpdateListener(new DotAnimatorUpdateListener(this, state, fromX, centerX(dot % SIZE),
                    fromY, centerY(dot / SIZE)));
            line.addListener(new DotAnimatorEndListener(this, state));
            line.setDuration(100);
            state.animator = line;
            line.start();
        }
        invalidate();
    }

    public void startDotAnimation(float start, float end, long duration, Interpolator interpolator,
                                  final DotState state, final Runnable endRunnable) {
        // The animator is not stored; each frame writes the size into the dot's state and
        // repaints.
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                state.size = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // endRunnable is optional and runs once, when the animation ends.
        if (endRunnable != null) {
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    endRunnable.run();
                }
            });
        }
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = mode == MODE_WRONG ? Color.rgb(0xF4, 0x43, 0x36) : Color.WHITE;
        linePaint.setColor(color);
        // Each segment runs from the previous dot's centre to the next dot's centre, or to the
        // animated end point while its line animator is set.
        for (int i = 1; i < pattern.size(); i++) {
            int from = pattern.get(i - 1);
            int to = pattern.get(i);
            DotState state = dotStates[to];
            float endX = state.animator != null && state.currentX != Float.MIN_VALUE ? state.currentX : centerX(to % SIZE);
            float endY = state.animator != null && state.currentY != Float.MIN_VALUE ? state.currentY : centerY(to / SIZE);
            canvas.drawLine(centerX(from % SIZE), centerY(from / SIZE), endX, endY, linePaint);
        }
        // The loose line to the finger is drawn only while the finger is down.
        if (inProgress && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last % SIZE), centerY(last / SIZE), fingerX, fingerY, linePaint);
        }
        // Dots are drawn after the lines so they sit on top; unselected dots are white at alpha
        // 160 out of 255.
        for (int i = 0; i < SIZE * SIZE; i++) {
            dotPaint.setColor(selected[i] ? color : Color.argb(160, 255, 255, 255));
            canvas.drawCircle(centerX(i % SIZE), centerY(i / SIZE), dotStates[i].size / 2, dotPaint);
        }
    }
}
