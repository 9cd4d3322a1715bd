package com.alravio.withu.modules.rangeseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with two thumbs marking a range [progressStart, progressEnd] of 0..max. Dragging
 * a thumb moves its end of the range and tells the listener; the range survives state restore.
 */
public class RangeProgressBar extends View {

    public interface OnRangeChangeListener {
        void onRangeChanged(RangeProgressBar bar, int start, int end);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int max = 100;
    private int progressStart;
    private int progressEnd = 100;
    private boolean draggingStart;
    private OnRangeChangeListener listener;

    public RangeProgressBar(Context context) {
        this(context, null);
    }

    public RangeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(Color.rgb(0xE9, 0x1E, 0x63));
        rangePaint.setStrokeWidth(4 * density);
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        setRange(progressStart, progressEnd);
    }

    public int getProgressStart() {
        return progressStart;
    }

    public int getProgressEnd() {
        return progressEnd;
    }

    public void setRange(int start, int end) {
        progressStart = Math.max(0, Math.min(start, max));
        progressEnd = Math.max(progressStart, Math.min(end, max));
        invalidate();
    }

    private float xOf(int progress) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        return getPaddingLeft() + thumbRadius + width * progress / max;
    }

    private int progressAt(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        float ratio = width <= 0 ? 0 : (x - getPaddingLeft() - thumbRadius) / width;
        return Math.round(Math.max(0f, Math.min(1f, ratio)) * max);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(xOf(0), y, xOf(max), y, trackPaint);
        canvas.drawLine(xOf(progressStart), y, xOf(progressEnd), y, rangePaint);
        canvas.drawCircle(xOf(progressStart), y, thumbRadius, rangePaint);
        canvas.drawCircle(xOf(progressEnd), y, thumbRadius, rangePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int progress = progressAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is the one dragged.
                draggingStart = Math.abs(progress - progressStart) < Math.abs(progress - progressEnd)
                        || (progress < progressStart);
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (draggingStart) {
                    setRange(Math.min(progress, progressEnd), progressEnd);
                } else {
                    setRange(progressStart, Math.max(progress, progressStart));
                }
                if (listener != null) listener.onRangeChanged(this, progressStart, progressEnd);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        RangeProgressBar$SavedState state = new RangeProgressBar$SavedState(super.onSaveInstanceState());
        state.progressStart = progressStart;
        state.progressEnd = progressEnd;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof RangeProgressBar$SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        RangeProgressBar$SavedState saved = (RangeProgressBar$SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        setRange(saved.progressStart, saved.progressEnd);
    }
}
