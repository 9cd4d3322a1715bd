/*
 * Receives the file Glide fetched and hands it to SlideMediaActivity.shareImage. This target keeps
 * no reference to the file, so clearing needs no work.
 */
package app.ui.listeners

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.alravio.withu.ui.activities.SlideMediaActivity
import java.io.File

class SlideMediaFileTarget(private val activity: SlideMediaActivity) : CustomTarget<File>() {
    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        activity.shareImage(resource)
    }

    override fun onLoadCleared(errorDrawable: Drawable?) {
    }
}
