/*
 * Makes the view VISIBLE as its animation starts, so it can be seen while it animates in.
 */
package app.animation;

import android.view.View;

public final class ShowAnimator extends ViewAnimations.ViewAnimatorListener {

  public ShowAnimator(
    View view, ViewAnimations.AnimationEndListener endListener
  ) {
    super(view, endListener);
  }

  @Override
  public void onStart(View view) {
    view.setVisibility(View.VISIBLE);
  }

}
