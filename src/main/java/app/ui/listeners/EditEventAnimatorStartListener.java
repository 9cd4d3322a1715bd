/*
 * When an animation finishes, shows the edit-event progress bar fully opaque, with its
 * indeterminate drawable tinted white.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.alravio.withu.ui.activities.EditEventActivity;

public class EditEventAnimatorStartListener extends AnimatorListenerAdapter {

    public final EditEventActivity activity;

    public EditEventAnimatorStartListener(EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);
        // Alpha is set to 1 before the bar is shown, so a bar left transparent earlier appears in
        // full.
        activity.progressBar.setAlpha(1f);
        // SRC_IN keeps the drawable's shape but replaces its colors with white.
        activity.progressBar.getIndeterminateDrawable()
                .setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        activity.progressBar.setVisibility(View.VISIBLE);
    }
}
