/*
 * Shows DisconnectActivity's progress bar once an animation ends: the bar is made fully opaque,
 * its spinner is tinted white and it becomes visible.
 */
package app.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import com.alravio.withu.ui.activities.DisconnectActivity

class DisconnectProgressListener(private val activity: DisconnectActivity) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.progressBar!!.alpha = 1f
        // SRC_IN keeps the spinner drawable's shape and alpha but replaces every pixel's colour
        // with white.
        activity.progressBar!!.indeterminateDrawable.setColorFilter(
            Color.parseColor("#ffffff"),
            PorterDuff.Mode.SRC_IN
        )
        activity.progressBar!!.visibility = View.VISIBLE
    }
}
