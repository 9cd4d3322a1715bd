/*
 * Drives the EventDialog save animation: on each frame it sets the access button's layout width to
 * the animator's current integer value and requests a new layout.
 */
package app.dialog;

import android.animation.ValueAnimator;

public class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public final EventDialog dialog;

        public WidthUpdateListener(EventDialog dialog) {
            this.dialog = dialog;
        }

        public void onAnimationUpdate(ValueAnimator animator) {
            // The animator is built with ofInt, so the animated value is an Integer in pixels.
            int holder = (Integer) animator.getAnimatedValue();
            dialog.accessButton.getLayoutParams().width = holder;
            dialog.accessButton.requestLayout();
        }
    }
