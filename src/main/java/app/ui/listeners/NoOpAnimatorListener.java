/*
 * Animator listener that does nothing beyond the adapter's default end handling; the activity
 * passed to it is not kept.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.alravio.withu.ui.activities.ConfirmEmailActivity;

public class NoOpAnimatorListener extends AnimatorListenerAdapter {

    public NoOpAnimatorListener(ConfirmEmailActivity activity) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
