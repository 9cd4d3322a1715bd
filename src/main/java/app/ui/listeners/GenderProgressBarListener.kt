/*
 * Animator end listener for GenderSelectionActivity that reveals its progress bar once the
 * animation finishes: it sets full opacity, tints the indeterminate drawable colorPrimary, then
 * makes the bar VISIBLE.
 */
package app.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.PorterDuff
import android.view.View
import androidx.core.content.ContextCompat
import com.alravio.withu.R
import com.alravio.withu.ui.activities.GenderSelectionActivity

class GenderProgressBarListener internal constructor(private val activity: GenderSelectionActivity) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.progressBar!!.alpha = 1f
        // SRC_IN keeps the drawable's shape and replaces its color with the tint.
        activity.progressBar!!.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(activity.self, R.color.colorPrimary),
            PorterDuff.Mode.SRC_IN
        )
        activity.progressBar!!.visibility = View.VISIBLE
    }
}
