/*
 * Draws a drag handle and a number bubble over a RecyclerView passed in through setRecyclerView.
 * List scrolls move the handle to the matching fraction of this view's height. Touches near the
 * handle's right edge do the reverse: they scroll the list and show the 1-based item number.
 * showHandle shows the handle again after each scroll or touch and restarts a delayed runnable.
 * The handle's selected state marks a finger drag, so scroll callbacks leave the handle where the
 * finger put it.
 */
package com.alravio.withu.modules.commons.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.views.FastScrollerRunnable;

/**
 * A drag handle along the right edge of a list: it follows the list's scroll position, dragging it
 * scrolls the list, and a bubble shows the item number while dragging. The handle fades out a
 * second after scrolling stops.
 */
public class FastScroller extends FrameLayout {

    /**
     * Delay in milliseconds after the last scroll or touch before hideHandle runs.
     */
    private static final long HIDE_DELAY = 1000;

    public View handle;
    public TextView bubble;
    private RecyclerView recyclerView;
    /**
     * Both runnables are posted on this view, so removeCallbacks here can cancel a pending one.
     */
    private final Runnable hideHandle = new FastScrollerRunnable(this, 0);
    private final Runnable clearBubble = new FastScrollerRunnable(this, 1);

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handle = new View(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(3 * density);
        shape.setColor(Color.GRAY);
        handle.setBackground(shape);
        handle.setAlpha(0f);
        // A 6 × 48 dp grey bar pinned to the top-right corner. Its Y position is set directly
        // while scrolling.
        addView(handle, new LayoutParams((int) (6 * density), (int) (48 * density), Gravity.END | Gravity.TOP));
        bubble = new TextView(context);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(Color.DKGRAY);
        bubble.setPadding((int) (8 * density), (int) (4 * density), (int) (8 * density), (int) (4 * density));
        bubble.setAlpha(0f);
        LayoutParams bubbleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.TOP);
        // Keeps the bubble just left of the 6 dp handle.
        bubbleParams.rightMargin = (int) (16 * density);
        addView(bubble, bubbleParams);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // While a finger holds the handle, these scroll callbacks come from this view's
                // own scrollToPosition, so they are skipped.
                if (!handle.isSelected()) {
                    int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                    // Fraction of the scrollable distance covered. For example, range 5000, extent
                    // 1000 and offset 2000 give 2000 / 4000 = 0.5. A list that fits on screen
                    // gives 0.
                    float ratio = range <= 0 ? 0 : rv.computeVerticalScrollOffset() / (float) range;
                    setHandlePosition(ratio);
                    showHandle();
                }
            }
        });
    }

    private void showHandle() {
        // Cancels the pending delayed call and any running handle animation, so the delay always
        // counts from the latest activity.
        removeCallbacks(hideHandle);
        handle.animate().cancel();
        handle.setAlpha(1f);
        postDelayed(hideHandle, HIDE_DELAY);
    }

    private void setHandlePosition(float ratio) {
        // Maps the ratio onto the track that is left after the handle's own height, so ratio 1
        // puts the handle flush with the bottom.
        float y = ratio * (getHeight() - handle.getHeight());
        handle.setY(y);
        // The bubble's bottom lines up with the handle's centre, clamped so it never goes above
        // the top edge.
        bubble.setY(Math.max(0, y + handle.getHeight() / 2f - bubble.getHeight()));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches more than one handle width left of the handle are declined, so they
                // reach the views underneath.
                if (event.getX() < handle.getX() - handle.getWidth()) return false;
                handle.setSelected(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Finger height as a fraction of this view, clamped to 0..1. Max(1, height) avoids
                // dividing by zero before layout.
                float ratio = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, getHeight())));
                setHandlePosition(ratio);
                int count = recyclerView.getAdapter().getItemCount();
                // For example, 50 items at ratio 0.5 give position 25. Ratio 1 would give 50,
                // which is capped to 49. An empty adapter gives -1, and the block below is
                // skipped.
                int position = Math.min(count - 1, (int) (ratio * count));
                if (position >= 0) {
                    recyclerView.scrollToPosition(position);
                    bubble.setText(String.valueOf(position + 1));
                    bubble.setAlpha(1f);
                }
                showHandle();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the selected state lets scroll callbacks move the handle again.
                handle.setSelected(false);
                bubble.setAlpha(0f);
                post(clearBubble);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
