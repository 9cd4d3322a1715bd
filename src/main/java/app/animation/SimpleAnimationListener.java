package app.animation;

import android.view.animation.Animation;

/** Base of the view-animation listeners written as Kotlin classes (they subclass it with ()). */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {
}
