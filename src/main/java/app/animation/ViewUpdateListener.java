package app.animation;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Applies an int animator's value to the view on every frame: kind 0 sets its width, any other kind
 * its height.
 */
public class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final int kind;

    public ViewUpdateListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        int value = (Integer) animator.getAnimatedValue();
        if (kind == 0) {
            view.getLayoutParams().width = value;
        } else {
            view.getLayoutParams().height = value;
        }
        view.requestLayout();
    }
}
