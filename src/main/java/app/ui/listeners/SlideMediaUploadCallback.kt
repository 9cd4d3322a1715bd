/*
 * Handles the path produced by the image upload task. A path passing isValidString opens
 * UploadMediaActivity with a list holding only that path. Any other path shows a file-not-found
 * toast, and errors are shown as a short toast of their own text.
 */
package app.ui.listeners

import android.content.Intent
import android.widget.Toast
import app.callbacks.MediaPickCallback
import app.emoticon.isValidString
import app.adapters.AppUtils.showStringToast
import com.alravio.withu.R
import com.alravio.withu.ui.activities.SlideMediaActivity
import com.alravio.withu.ui.activities.UploadMediaActivity

class SlideMediaUploadCallback(private val activity: SlideMediaActivity) : MediaPickCallback {
    override fun onSuccess(path: String) {
        if (path.isValidString()) {
            val imageList = ArrayList<String>()
            imageList.add(path)
            val uploadIntent = Intent(activity.activityContext, UploadMediaActivity::class.java)
            // The "media_list" key and request code 116 must match what UploadMediaActivity reads
            // and what SlideMediaActivity checks for the result.
            uploadIntent.putStringArrayListExtra("media_list", imageList)
            activity.startActivityForResult(uploadIntent, 116)
        } else
            showStringToast(activity, R.string.file_not_found, activity.activityContext, 0)
    }

    override fun onError(error: String) {
        Toast.makeText(activity.activityContext, error, Toast.LENGTH_SHORT).show()
    }

}
