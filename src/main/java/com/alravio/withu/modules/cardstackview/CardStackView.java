/*
 * Turns touches into card drags for a CardStackLayoutManager. The gesture is intercepted from
 * child views once the finger moves past the system touch slop. Each later move is passed to the
 * manager as a delta, and lifting the finger triggers its release. Without that layout manager it
 * behaves as a plain RecyclerView.
 */
package com.alravio.withu.modules.cardstackview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its adapter's items as a stack of cards (with a
 * CardStackLayoutManager); the top card can be dragged and swiped away by hand or with swipe().
 */
public class CardStackView extends RecyclerView {

    /**
     * Scaled distance in pixels a finger must travel before the gesture counts as a card drag
     * rather than a tap on a child.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private CardStackLayoutManager cardManager() {
        // Null whenever another layout manager is set, and every method then falls back to the
        // RecyclerView behaviour.
        return getLayoutManager() instanceof CardStackLayoutManager ? (CardStackLayoutManager) getLayoutManager() : null;
    }

    /** Swipes the top card away as the layout manager's swipe animation setting says. */
    public void swipe() {
        CardStackLayoutManager manager = cardManager();
        if (manager != null) manager.swipeTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (cardManager() == null) return super.onInterceptTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not from the last event, so slow moves still add
                // up to the slop.
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    // Keeps scrolling parents from taking over the gesture once the card is being
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Returning true steals the rest of the gesture from the child under the finger.
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CardStackLayoutManager manager = cardManager();
        if (manager == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // lastX/lastY were last set at ACTION_DOWN, because interception does not update
                // them, so the first delta also covers the distance moved inside the slop and the
                // card catches up with the finger.
                manager.drag(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting here lets the next gesture start again as a possible tap.
                dragging = false;
                manager.release();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
