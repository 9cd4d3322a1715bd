/*
 * Moves a dot in a straight line between start and end coordinates on each animator tick, then
 * invalidates the view so it redraws at the new position.
 */
package com.alravio.withu.modules.patternlockview.patternlockview;

import android.animation.ValueAnimator;

public class DotAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final PatternLockView.DotState dot;
    public final float startX;
    public final float endX;
    public final float startY;
    public final float endY;
    public final PatternLockView patternLockView;

    public DotAnimatorUpdateListener(PatternLockView patternLockView, PatternLockView.DotState dot, float startX, float
            endX, float startY, float endY) {
        this.patternLockView = patternLockView;
        this.dot = dot;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Needs an animator that produces Float values; the cast fails for any other type.
        float percent = (float) animation.getAnimatedValue();
        // Linear interpolation: with startX 0, endX 100 and percent 0.25, currentX becomes 25.
        dot.currentX = (startX * (1 - percent) + endX * percent);
        dot.currentY = (startY * (1 - percent) + endY * percent);
        patternLockView.invalidate();
    }
}
