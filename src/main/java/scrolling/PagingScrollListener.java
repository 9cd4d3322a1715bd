/*
 * Remembers the last reported snap position. On the scroll event the behaviour picks, it asks the
 * SnapHelper which view it would snap to and reports that view's adapter position only when it
 * differs from the remembered one. A behaviour other than the two constants never reports
 * anything.
 */
package scrolling;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Follows which item a SnapHelper list snaps to and tells the callback each time it changes.
 * behaviour NOTIFY_ON_SCROLL reports while the list moves, NOTIFY_ON_SCROLL_STATE_IDLE only once
 * the list comes to rest.
 */
public class PagingScrollListener extends RecyclerView.OnScrollListener {
    public static final int NOTIFY_ON_SCROLL = 1;
    public static final int NOTIFY_ON_SCROLL_STATE_IDLE = 2;

    private final SnapHelper snapHelper;
    private final int behaviour;
    private final PositionCallback callback;
    /**
     * Starts as NO_POSITION, so the first snapped item found is always reported, even position 0.
     */
    private int snapPosition = RecyclerView.NO_POSITION;

    public PagingScrollListener(SnapHelper snapHelper, int behaviour, PositionCallback callback) {
        this.snapHelper = snapHelper;
        this.behaviour = behaviour;
        this.callback = callback;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (behaviour == NOTIFY_ON_SCROLL) {
            notifyIfChanged(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (behaviour == NOTIFY_ON_SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
            notifyIfChanged(recyclerView);
        }
    }

    private void notifyIfChanged(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Without a layout manager, or further down without a snap view as in an empty list,
        // nothing is reported and snapPosition is kept.
        if (layoutManager == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int position = layoutManager.getPosition(snapView);
        // Repeated onScrolled calls over the same item stay silent; e.g. dragging from item 0 to
        // item 1 reports 1 once.
        if (position != RecyclerView.NO_POSITION && position != snapPosition) {
            snapPosition = position;
            if (callback != null) {
                callback.onPositionChanged(position);
            }
        }
    }
}
