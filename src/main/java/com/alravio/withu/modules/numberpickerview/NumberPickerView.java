/*
 * Holds a value clamped to minValue..maxValue and draws up to three labels, the selected one
 * larger, leaving rows outside the range blank. At ACTION_DOWN a touch records its start point and
 * the current value. Each later move or lift turns the distance dragged into whole rows, or a tap
 * into the tapped row. changeValue then clamps the result and calls the listener only when the
 * value actually changed. setValue and the range setters clamp silently.
 */
package com.alravio.withu.modules.numberpickerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical picker wheel: shows the selected value between its neighbours (dimmed), and a
 * vertical drag moves the selection one row at a time, telling the listener each change.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldValue, int newValue);
    }

    /**
     * rowHeight divides the inner height by this, and onDraw draws value - 1, value and value + 1
     * in rows 0, 1 and 2.
     */
    private static final int SHOWN_ROWS = 3;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Labels are indexed by value - minValue; with min 5, value 7 shows entry 2.
     */
    private String[] displayedValues;
    private int minValue;
    private int maxValue;
    private int value;
    /**
     * Captured at ACTION_DOWN. Every later event measures from these values rather than from the
     * previous event, so rounding does not add up during a drag.
     */
    private float dragStartY;
    private int dragStartValue;
    private OnValueChangeListener listener;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes the 18 and 14 text sizes follow the user's font scale, as sp units
        // do.
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(18 * scaled);
        selectedPaint.setColor(Color.BLACK);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setTextSize(14 * scaled);
        otherPaint.setColor(Color.GRAY);
    }

    public void setDisplayedValues(String[] values) {
        this.displayedValues = values;
        invalidate();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public void setMinValue(int minValue) {
        // Re-clamps the current value without telling the listener. maxValue starts at 0, so with
        // defaults setMinValue(5) gives value 5 (min wins when it exceeds max), and a following
        // setMaxValue(10) keeps it at 5.
        this.minValue = minValue;
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getValue() {
        return value;
    }

    /** Sets the value without telling the listener, as NumberPicker does. */
    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private String labelOf(int v) {
        // Falls back to the number itself when no labels are set or the value lies outside the
        // array.
        if (displayedValues != null && v - minValue >= 0 && v - minValue < displayedValues.length) {
            return displayedValues[v - minValue];
        }
        return String.valueOf(v);
    }

    private float rowHeight() {
        // At least 1 pixel, so the touch math never divides by zero before layout or at zero
        // height.
        return Math.max(1f, (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SHOWN_ROWS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for three rows, each twice the selected text size. 18sp at scale 2 is 36 pixels,
        // giving 216 plus padding, which resolveSize may shrink to fit the parent's limit.
        int height = (int) (SHOWN_ROWS * selectedPaint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float x = getWidth() / 2f;
        for (int i = -1; i <= 1; i++) {
            int v = value + i;
            if (v < minValue || v > maxValue) continue;
            Paint paint = i == 0 ? selectedPaint : otherPaint;
            // Centre of row i + 1. Subtracting half of descent plus ascent (ascent is negative)
            // shifts the baseline so the text is centred on that line.
            float centerY = getPaddingTop() + row * (i + 1) + row / 2;
            canvas.drawText(labelOf(v), x, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getY();
                dragStartValue = value;
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Dragging up shows later values; a tap on the top or bottom row picks that row.
                int rows = Math.round((dragStartY - event.getY()) / rowHeight());
                // Example: with row height 60, a touch down at y 300 now at y 180 gives rows 2, so
                // the value rises by 2. A lift without movement at y 150 with no top padding lands
                // in row 2, so rows becomes 1; row 0 gives -1 and the middle row gives 0.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && rows == 0) {
                    int tappedRow = (int) ((event.getY() - getPaddingTop()) / rowHeight());
                    rows = tappedRow - 1;
                }
                // changeValue clamps, so a drag past either end stops there, and repeated moves to
                // the same row do not call the listener again.
                changeValue(dragStartValue + rows);
                return true;
            // ACTION_CANCEL lands here, leaving the value where the last move set it.
            default:
                return super.onTouchEvent(event);
        }
    }

    private void changeValue(int newValue) {
        int old = value;
        setValue(newValue);
        // Compares against the clamped value, so a change pushed past the range that leaves the
        // value as it was fires nothing.
        if (old != value && listener != null) {
            listener.onValueChange(this, old, value);
        }
    }
}
