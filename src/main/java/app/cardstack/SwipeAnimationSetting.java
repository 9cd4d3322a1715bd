package app.cardstack;

import android.view.animation.Interpolator;

/**
 * How a card is swiped away in code: direction, duration (ms), interpolator, and what to run
 * once it is gone (may be null).
 */
public class SwipeAnimationSetting {

    public final SwipeDirection direction;
    public final int duration;
    public final Interpolator interpolator;
    public final Runnable onEnd;

    public SwipeAnimationSetting(SwipeDirection direction, int duration, Interpolator interpolator, Runnable onEnd) {
        this.direction = direction;
        this.duration = duration;
        this.interpolator = interpolator;
        this.onEnd = onEnd;
    }
}
