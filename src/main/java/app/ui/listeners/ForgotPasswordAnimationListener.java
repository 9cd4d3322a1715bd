package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.alravio.withu.ui.activities.ForgotPasswordActivity;

/**
 * Ends the fade-out of the forgot-password progress bar: the faded bar leaves the layout so only
 * the restored button shows.
 */
public class ForgotPasswordAnimationListener extends AnimatorListenerAdapter {
    public final ForgotPasswordActivity activity;

    public ForgotPasswordAnimationListener(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        activity.progressBar.setVisibility(View.GONE);
    }
}
