/*
 * Animator end listener for ChangePasswordActivity that reveals progress_bar when the animation
 * ends: it sets full opacity, tints the spinner white with SRC_IN, then makes it VISIBLE.
 */
package app.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ProgressBar
import com.alravio.withu.R
import com.alravio.withu.ui.activities.ChangePasswordActivity

class PasswordProgressShowListener(
    private val activity: ChangePasswordActivity
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Inside with(activity), findViewById resolves against the activity. Each call repeats the
        // id lookup, and !! throws if the view is missing.
        with(activity) {
            findViewById<ProgressBar>(R.id.progress_bar)!!.alpha = 1f
            findViewById<ProgressBar>(R.id.progress_bar)!!.indeterminateDrawable.setColorFilter(
                Color.parseColor("#ffffff"),
                PorterDuff.Mode.SRC_IN
            )
            findViewById<ProgressBar>(R.id.progress_bar)!!.visibility = View.VISIBLE
        }
    }
}
