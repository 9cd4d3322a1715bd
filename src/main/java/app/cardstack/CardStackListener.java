package app.cardstack;

import android.view.View;

/**
 * Told what happens to the top card of a card stack.
 */
public interface CardStackListener {
    /** While the top card is dragged; ratio 0-1 of the way to the swipe threshold and beyond. */
    void onCardDragging(SwipeDirection direction, float ratio);

    void onCardSwiped(View view, int position, SwipeDirection direction);

    void onCardRewound();

    /** The card was let go before the threshold and goes back. */
    void onCardCanceled(SwipeDirection direction);

    void onCardAppeared(View view, int position);

    /** The top card starts leaving the stack. */
    void onCardDisappeared();
}
