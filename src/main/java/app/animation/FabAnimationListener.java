package app.animation;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;

import com.alravio.withu.R;

/**
 * Shrinks a screen's access button towards the FAB size: each frame's Integer value becomes the
 * button's width in pixels. kind names the host (1 change password, 2 disconnect); both keep the
 * button under access_button.
 */
public class FabAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final Activity activity;
    public final int kind;

    public FabAnimationListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        View accessButton = activity.findViewById(R.id.access_button);
        accessButton.getLayoutParams().width = (Integer) animator.getAnimatedValue();
        // The new width only takes effect after a layout pass.
        accessButton.requestLayout();
    }
}
