/*
 * Hides the view with GONE once its animation ends, unless the end listener returns true to skip
 * that.
 */
package app.animation;

import android.view.View;

public final class HideAnimator extends ViewAnimations.ViewAnimatorListener {

  public HideAnimator(
    View view, ViewAnimations.AnimationEndListener endListener
  ) {
    super(view, endListener);
  }

  @Override
  public void onEnd(View view) {
    view.setVisibility(View.GONE);
  }

}
