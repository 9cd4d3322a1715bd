/*
 * Shows ProfileActivity's progress bar when an animation ends: it is made fully opaque, its
 * spinner is tinted with the pure_white colour resource and it becomes visible.
 */
package app.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.PorterDuff
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import app.resources.ResourceIds
import com.alravio.withu.R
import com.alravio.withu.ui.activities.ProfileActivity

class ProfileProgressListener(private val activity: ProfileActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.findCachedView<ProgressBar>(ResourceIds.progress_bar).apply {
            alpha = 1f
            indeterminateDrawable.setColorFilter(
                ContextCompat.getColor(
                    activity.self,
                    R.color.pure_white
                ), PorterDuff.Mode.SRC_IN
            )
            visibility = View.VISIBLE
        }
    }
}
