package app.cardstack;

import android.view.animation.Interpolator;

/**
 * How the last swiped card comes back: from which side, duration (ms), interpolator, and what to
 * run once it is back (may be null).
 */
public class RewindAnimationSetting {

    public final SwipeDirection direction;
    public final int duration;
    public final Interpolator interpolator;
    public final Runnable onEnd;

    public RewindAnimationSetting(SwipeDirection direction, int duration, Interpolator interpolator, Runnable onEnd) {
        this.direction = direction;
        this.duration = duration;
        this.interpolator = interpolator;
        this.onEnd = onEnd;
    }
}
