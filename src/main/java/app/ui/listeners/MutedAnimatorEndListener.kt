/*
 * Animator end listener that only defers to the adapter's default, so it reacts to nothing.
 */
package app.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class MutedAnimatorEndListener : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
    }
}
