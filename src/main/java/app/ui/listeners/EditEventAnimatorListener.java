/*
 * An animator listener for the edit-event screen. Its end callback only runs the adapter's default
 * handling, so the end of the animation triggers no extra effect.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.alravio.withu.ui.activities.EditEventActivity;

public class EditEventAnimatorListener extends AnimatorListenerAdapter {
    public EditEventAnimatorListener(EditEventActivity activity) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);
    }
}
