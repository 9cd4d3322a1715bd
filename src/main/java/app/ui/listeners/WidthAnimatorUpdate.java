package app.ui.listeners;

import android.animation.ValueAnimator;

import com.alravio.withu.ui.activities.ForgotPasswordActivity;

/**
 * Sets the forgot-password button's width from the animator's Integer value while it collapses.
 */
public class WidthAnimatorUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final ForgotPasswordActivity activity;

    public WidthAnimatorUpdate(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        activity.accessButton.getLayoutParams().width = (Integer) animator.getAnimatedValue();
        activity.accessButton.requestLayout();
    }
}
