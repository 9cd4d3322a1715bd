package app.animation;

import android.animation.ValueAnimator;
import android.view.View;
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
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;
        int value = (Integer) animator.getAnimatedValue();
        if (dimension == WIDTH) params.width = value;
        else params.height = value;
        view.requestLayout();
    }
}
