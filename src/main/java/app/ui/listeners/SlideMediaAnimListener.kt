/*
 * Finishes a slide-out animation in SlideMediaActivity. The media view and progress bar are hidden
 * and the Glide request on the view is cleared. Newer contents load only when shouldRequest was
 * set.
 */
package app.ui.listeners

import android.view.View
import android.view.animation.Animation
import app.animation.SimpleAnimationListener
import com.bumptech.glide.Glide
import com.alravio.withu.ui.activities.SlideMediaActivity

class SlideMediaAnimListener(
    private val activity: SlideMediaActivity,
    private val shouldRequest: Boolean
) : SimpleAnimationListener() {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        activity.mediaView!!.visibility = View.GONE
        // Clearing cancels any pending load and frees the image held for the now hidden view.
        Glide.with(activity.mediaView!!.context).clear(activity.mediaView!!)
        activity.progressBar!!.visibility = View.GONE
        if (shouldRequest)
            activity.loadNewerContents()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

}
