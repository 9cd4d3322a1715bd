/*
 * Drives a width animation of the edit-event access button. On each frame it sets the button's
 * layout width to the animator's current value and requests a new layout.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;

import com.alravio.withu.ui.activities.EditEventActivity;

public class EditEventAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final EditEventActivity activity;

    public EditEventAnimationUpdateListener(EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does; any other value
        // type fails this cast.
        int animatedValue = (Integer) animation.getAnimatedValue();
        activity.accessButton.getLayoutParams().width = animatedValue;
        activity.accessButton.requestLayout();
    }
}
