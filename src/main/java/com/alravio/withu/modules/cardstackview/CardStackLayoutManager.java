/*
 * Lays out a RecyclerView's items as a card stack and moves the top card by hand. onLayoutChildren
 * rebuilds up to visibleCount cards from state.topPosition, back to front, and scales and shifts
 * each one by its depth. The owning view feeds touch deltas to drag and release, which update
 * state.dx/dy and then either fly the card out through swipe or animate it back. A finished swipe
 * moves topPosition on and requests a layout, and that layout reports the next card as appeared.
 * While state.animating is set, new drags, releases and swipes are ignored.
 */
package com.alravio.withu.modules.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cardstack.CardStackListener;
import app.cardstack.RewindAnimationSetting;
import app.cardstack.SwipeAnimationSetting;
import app.cardstack.SwipeDirection;

/**
 * Lays the adapter's items out as a stack of cards, the top one (state.topPosition) in front and
 * the next visibleCount - 1 smaller and shifted behind it. The top card follows drags; let go past
 * the swipe threshold in an allowed direction it flies out and the listener is told.
 */
public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Picks the sign of the depth offset: NONE leaves deeper cards unshifted, TOP moves them up
     * and BOTTOM moves them down.
     */
    public static final int STACK_FROM_NONE = 0;
    public static final int STACK_FROM_TOP = 1;
    public static final int STACK_FROM_BOTTOM = 2;

    public static class Setting {
        public int stackFrom = STACK_FROM_NONE;
        public int visibleCount = 3;
        /** Offset between stacked cards, in dp. */
        public float translationInterval = 8f;
        /**
         * Factor applied once per step back in the stack, so the card two behind the top is drawn
         * at 0.95 × 0.95 = 0.9025.
         */
        public float scaleInterval = 0.95f;
        /** Part of the card's width (or height) it must be dragged to be swiped. */
        public float swipeThreshold = 0.3f;
        /**
         * Rotation reached when the card is dragged a full view width, so a drag of half the width
         * tilts it 10 degrees.
         */
        public float maxDegree = 20f;
        public List<SwipeDirection> directions = SwipeDirection.HORIZONTAL;
        public boolean canScrollHorizontal = true;
        public boolean canScrollVertical = true;
        public SwipeAnimationSetting swipeAnimationSetting =
                new SwipeAnimationSetting(SwipeDirection.Right, 200, new AccelerateInterpolator(), null);
        public RewindAnimationSetting rewindAnimationSetting =
                new RewindAnimationSetting(SwipeDirection.Bottom, 200, new DecelerateInterpolator(), null);
    }

    /**
     * Live stack state shared by layout, drag, release, swipe and the scroll methods: the front
     * card's adapter position, its drag offset in pixels, and whether a fly-out is running.
     */
    public static class State {
        public int topPosition;
        public float dx;
        public float dy;
        public boolean animating;
    }

    public final Setting setting = new Setting();
    public final State state = new State();
    private final Context context;
    private final CardStackListener listener;
    /**
     * Last position reported through onCardAppeared. It starts at -1 so the first layout reports
     * its top card, and it stops repeat reports for the same card on relayout.
     */
    private int appearedPosition = -1;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State rvState) {
        // Every pass starts from an empty stack, so the code below must set every transform
        // itself.
        detachAndScrapAttachedViews(recycler);
        int count = rvState.getItemCount();
        // topPosition equal to count means every card has been swiped, and the loop below then
        // adds no views.
        if (state.topPosition > count) state.topPosition = count;
        // Index of the backmost visible card. For example, 10 items, topPosition 8 and
        // visibleCount 3 give min(10, 11) - 1 = 9, so only two cards are shown.
        int last = Math.min(count, state.topPosition + setting.visibleCount) - 1;
        float density = context.getResources().getDisplayMetrics().density;
        int parentLeft = getPaddingLeft();
        int parentTop = getPaddingTop();
        int parentRight = getWidth() - getPaddingRight();
        int parentBottom = getHeight() - getPaddingBottom();
        // Backmost first, so the top card is drawn last (in front).
        for (int position = last; position >= state.topPosition; position--) {
            View card = recycler.getViewForPosition(position);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, parentLeft, parentTop, parentRight, parentBottom);
            int index = position - state.topPosition;
            float scale = (float) Math.pow(setting.scaleInterval, index);
            card.setScaleX(scale);
            card.setScaleY(scale);
            // Depth offset in pixels. At index 2 with an 8 dp interval and density 2 it is 32 px.
            float shift = index * setting.translationInterval * density;
            // Recycled views can carry the offset or rotation of a dragged or swiped card, so
            // these are cleared before the depth shift is applied.
            card.setTranslationX(0);
            card.setRotation(0);
            card.setTranslationY(setting.stackFrom == STACK_FROM_BOTTOM ? shift
                    : setting.stackFrom == STACK_FROM_TOP ? -shift : 0);
            // The top card keeps its current drag offset, so a layout during a drag does not snap
            // it back to centre.
            if (index == 0) {
                card.setTranslationX(state.dx);
                card.setTranslationY(state.dy);
                card.setRotation(rotationFor(state.dx));
            }
        }
        View top = getTopView();
        if (top != null && appearedPosition != state.topPosition) {
            appearedPosition = state.topPosition;
            if (listener != null) listener.onCardAppeared(top, state.topPosition);
        }
    }

    public View getTopView() {
        return findViewByPosition(state.topPosition);
    }

    /**
     * Tilt grows linearly with horizontal drag. For example, width 1000 and dx 250 give 20 × 250 /
     * 1000 = 5 degrees. A zero width, before the first measure, gives no tilt.
     */
    private float rotationFor(float dx) {
        return getWidth() == 0 ? 0 : setting.maxDegree * dx / getWidth();
    }

    /**
     * The RecyclerView never scrolls by itself. Cards move only through drag, swipe and the
     * scroll-to methods.
     */
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /**
     * Ties go horizontal, so a zero offset reads as Right.
     */
    private SwipeDirection directionOf(float dx, float dy) {
        if (Math.abs(dx) >= Math.abs(dy)) return dx < 0 ? SwipeDirection.Left : SwipeDirection.Right;
        return dy < 0 ? SwipeDirection.Top : SwipeDirection.Bottom;
    }

    /**
     * Progress toward the threshold on the stronger axis, capped at 1. For example, width 1000 and
     * threshold 0.3 need 300 px, so dx 150 gives 0.5.
     */
    private float ratioOf(float dx, float dy) {
        float horizontal = getWidth() == 0 ? 0 : Math.abs(dx) / (getWidth() * setting.swipeThreshold);
        float vertical = getHeight() == 0 ? 0 : Math.abs(dy) / (getHeight() * setting.swipeThreshold);
        return Math.min(1f, Math.max(horizontal, vertical));
    }

    /** Moves the top card with the finger. */
    void drag(float dx, float dy) {
        View top = getTopView();
        if (top == null || state.animating) return;
        // An axis that cannot scroll stays pinned at 0 instead of adding up deltas.
        state.dx = setting.canScrollHorizontal ? state.dx + dx : 0;
        state.dy = setting.canScrollVertical ? state.dy + dy : 0;
        top.setTranslationX(state.dx);
        top.setTranslationY(state.dy);
        top.setRotation(rotationFor(state.dx));
        if (listener != null) listener.onCardDragging(directionOf(state.dx, state.dy), ratioOf(state.dx, state.dy));
    }

    /** The finger let go: swipe the card out past the threshold, else put it back. */
    void release() {
        View top = getTopView();
        if (top == null || state.animating) return;
        SwipeDirection direction = directionOf(state.dx, state.dy);
        // A swipe needs both the full threshold and a direction listed in setting.directions. A
        // long drag in a direction that is not listed is put back.
        if (ratioOf(state.dx, state.dy) >= 1f && setting.directions.contains(direction)) {
            swipe(direction, 150, new AccelerateInterpolator(), null);
        } else {
            state.dx = 0;
            state.dy = 0;
            top.animate().translationX(0).translationY(0).rotation(0).setDuration(150).setListener(null).start();
            if (listener != null) listener.onCardCanceled(direction);
        }
    }

    /** Swipes the top card away as setting.swipeAnimationSetting says. */
    void swipeTop() {
        SwipeAnimationSetting animation = setting.swipeAnimationSetting;
        swipe(animation.direction, animation.duration, animation.interpolator, animation.onEnd);
    }

    private void swipe(final SwipeDirection direction, int duration, android.view.animation.Interpolator interpolator,
                       final Runnable onEnd) {
        final View top = getTopView();
        if (top == null || state.animating) return;
        state.animating = true;
        if (listener != null) listener.onCardDisappeared();
        // Targets 1.5 view sizes off-screen in the swipe direction. A vertical swipe keeps the
        // current horizontal offset, and a horizontal swipe keeps the vertical one.
        float targetX = direction == SwipeDirection.Left ? -getWidth() * 1.5f
                : direction == SwipeDirection.Right ? getWidth() * 1.5f : state.dx;
        float targetY = direction == SwipeDirection.Top ? -getHeight() * 1.5f
                : direction == SwipeDirection.Bottom ? getHeight() * 1.5f : state.dy;
        // Captured before the animation starts, so the end callback advances from the card that
        // was actually swiped.
        final int position = state.topPosition;
        top.animate().translationX(targetX).translationY(targetY).rotation(rotationFor(targetX))
                .setDuration(duration).setInterpolator(interpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator keeps its listener across animate() calls, so it is
                        // cleared here to keep later animations on this view from running this end
                        // logic again.
                        top.animate().setListener(null);
                        state.animating = false;
                        state.dx = 0;
                        state.dy = 0;
                        // The next card becomes the top. The requestLayout below rebuilds the
                        // stack around it and then reports it through onCardAppeared.
                        state.topPosition = position + 1;
                        if (listener != null) listener.onCardSwiped(top, position, direction);
                        if (onEnd != null) onEnd.run();
                        requestLayout();
                    }
                }).start();
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) return;
        state.topPosition = position;
        state.dx = 0;
        state.dy = 0;
        requestLayout();
    }

    /** One card back brings the last swiped card in again (a rewind); other positions jump. */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State rvState, int position) {
        if (position < 0 || position >= getItemCount()) return;
        // Only the card directly behind the current top animates back in. Any other in-range
        // position is a plain jump.
        if (position != state.topPosition - 1) {
            scrollToPosition(position);
            return;
        }
        final RewindAnimationSetting rewind = setting.rewindAnimationSetting;
        state.topPosition = position;
        state.dx = 0;
        state.dy = 0;
        // Posted so the rewind runs after this call returns. If the card has no view yet when it
        // runs, getTopView returns null and nothing animates.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                View top = getTopView();
                if (top == null) return;
                // The card starts one full width or height away on the rewind side, with Top and
                // Left on the negative side, and then slides to rest.
                top.setTranslationX(rewind.direction == SwipeDirection.Left ? -getWidth()
                        : rewind.direction == SwipeDirection.Right ? getWidth() : 0);
                top.setTranslationY(rewind.direction == SwipeDirection.Top ? -getHeight()
                        : rewind.direction == SwipeDirection.Bottom ? getHeight() : 0);
                top.animate().translationX(0).translationY(0).rotation(0).setDuration(rewind.duration)
                        .setInterpolator(rewind.interpolator).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (rewind.onEnd != null) rewind.onEnd.run();
                            }
                        }).start();
                if (listener != null) listener.onCardRewound();
            }
        });
        requestLayout();
    }
}
