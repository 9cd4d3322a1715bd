/*
 * When an animation ends, shows the confirm-email screen's progress bar fully opaque, with its
 * spinner tinted white.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.alravio.withu.ui.activities.ConfirmEmailActivity;

public class ProgressBarShowListener extends AnimatorListenerAdapter {
    public final ConfirmEmailActivity activity;

    public ProgressBarShowListener(ConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Alpha is set to 1 so the bar is opaque when shown, whatever alpha it had before.
        activity.progressBar.setAlpha(1f);

        // SRC_IN keeps the drawable's shape but replaces its color with white.
        activity.progressBar.getIndeterminateDrawable()
                .setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        activity.progressBar.setVisibility(View.VISIBLE);
    }
}
