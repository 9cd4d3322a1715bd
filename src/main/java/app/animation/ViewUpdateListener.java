package app.animation;

import android.animation.ValueAnimator;
import android.view.View;
<<<<<<< HEAD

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
=======
import android.view.ViewGroup;

/**
 * Applies each Integer value of an int animator to the view's layout size: dimension 0 is the
 * width, any other the height, in pixels.
 */
public class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public static final int WIDTH = 0;
    public final View view;
    public final int dimension;

    public ViewUpdateListener(View view, int dimension) {
        this.view = view;
        this.dimension = dimension;
>>>>>>> j4
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
<<<<<<< HEAD
        int value = (Integer) animator.getAnimatedValue();
        if (kind == 0) {
            view.getLayoutParams().width = value;
        } else {
            view.getLayoutParams().height = value;
        }
=======
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;
        int value = (Integer) animator.getAnimatedValue();
        if (dimension == WIDTH) params.width = value;
        else params.height = value;
>>>>>>> j4
        view.requestLayout();
    }
}
