package app.animation;

/**
 * Abstract; subclasses implement onAnimationEnd to allow or veto the animator's onEnd step.
 */
public abstract class AnimationEndCallback implements ViewAnimations.AnimationEndListener {
  // if endcallback returns true, skip onEnd.
}
