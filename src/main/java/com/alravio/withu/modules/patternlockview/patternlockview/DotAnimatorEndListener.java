/*
 * Clears the dot's animator reference once its animation ends, so the dot state no longer points
 * at a finished animator. The view argument is not kept.
 */
package com.alravio.withu.modules.patternlockview.patternlockview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class DotAnimatorEndListener extends AnimatorListenerAdapter {

    public final PatternLockView.DotState dot;

    public DotAnimatorEndListener(PatternLockView view, PatternLockView.DotState dot) {
        super();
        this.dot = dot;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        dot.animator = null;
    }
}
