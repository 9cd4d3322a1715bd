/*
 * Receives a bitmap from Glide and passes it, with the activity's current content, to an
 * ImageUploadTask whose result goes to SlideMediaUploadCallback. onLoadCleared is empty because
 * this target keeps no reference to the bitmap.
 */
package app.ui.listeners

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.emoticon.ImageUploadTask
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.alravio.withu.ui.activities.SlideMediaActivity

class SlideMediaBitmapTarget(private val activity: SlideMediaActivity) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        ImageUploadTask(
            activity.currentContent!!,
            resource,
            SlideMediaUploadCallback(activity)
        ).execute()
    }

    override fun onLoadCleared(errorDrawable: Drawable?) {
    }
}
