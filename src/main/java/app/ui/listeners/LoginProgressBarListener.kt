/*
 * Animator end listener for LoginActivity that, when the animation ends, makes the progress_bar
 * view opaque, tints its spinner pure white and shows it.
 */
package app.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.PorterDuff
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.alravio.withu.R
import com.alravio.withu.ui.activities.LoginActivity

class LoginProgressBarListener internal constructor(private val activity: LoginActivity) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        // The view is looked up by id on each line, and !! throws if the layout has no
        // progress_bar.
        activity.findViewById<ProgressBar>(R.id.progress_bar)!!.alpha = 1f
        // SRC_IN recolors the spinner while keeping its shape.
        activity.findViewById<ProgressBar>(R.id.progress_bar)!!.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(activity.context, R.color.pure_white),
            PorterDuff.Mode.SRC_IN
        )
        activity.findViewById<ProgressBar>(R.id.progress_bar)!!.visibility = View.VISIBLE
    }
}
