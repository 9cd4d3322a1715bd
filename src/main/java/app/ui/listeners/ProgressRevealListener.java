package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.alravio.withu.ui.activities.ForgotPasswordActivity;

/**
 * When the button label has faded out, shows the white progress bar inside the collapsed button
 * of the forgot-password form.
 */
public class ProgressRevealListener extends AnimatorListenerAdapter {
    public final ForgotPasswordActivity activity;

    public ProgressRevealListener(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        activity.progressBar.setAlpha(1f);
        activity.progressBar.getIndeterminateDrawable()
                .setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        activity.progressBar.setVisibility(View.VISIBLE);
    }
}
