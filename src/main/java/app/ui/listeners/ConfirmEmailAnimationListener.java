/*
 * Drives the access button's width from a ValueAnimator, so each animation frame resizes the
 * button to the animator's current integer value.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;

import com.alravio.withu.ui.activities.ConfirmEmailActivity;

public class ConfirmEmailAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final ConfirmEmailActivity activity;

    public ConfirmEmailAnimationListener(ConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        int value = (Integer) animator.getAnimatedValue();

        // Changing the layout params alone does not re-measure the view, so requestLayout is
        // needed for the new width to appear.
        activity.accessButton.getLayoutParams().width = value;
        activity.accessButton.requestLayout();
    }
}
