/*
 * Starts a dot animation when run. It reads the view's start value, end value, duration and
 * interpolator at run time rather than when the runnable is built. The field named listener holds
 * a DotState.
 */
package com.alravio.withu.modules.patternlockview.patternlockview;

public class PatternDrawRunnable implements Runnable {

    public final PatternLockView view;
    public final PatternLockView.DotState listener;

    public PatternDrawRunnable(PatternLockView view, PatternLockView.DotState listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void run() {
        view.startDotAnimation(view.animationStartValue, view.animationEndValue, view.animationDuration,
                view.animationInterpolator, listener, null);
    }
}
