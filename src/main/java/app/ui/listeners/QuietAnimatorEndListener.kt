/*
 * Animator end listener that only calls the adapter's default, so no animation event changes
 * anything.
 */
package app.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class QuietAnimatorEndListener : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
    }
}
