package handlers

import android.view.View
import android.widget.Toast
import com.alravio.withu.R
import com.alravio.withu.ui.activities.DisconnectActivity
import com.alravio.withu.ui.activities.NotepadActivity
import com.google.android.gms.tasks.OnFailureListener

/**
 * The failure step paired with CaptionSuccessListener: kind 1 expects a DisconnectActivity, any
 * other kind a NotepadActivity.
 */
class CaptionFailureListener(private val target: Any, private val kind: Int) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (kind) {
            1 -> {
                // The delete_account request was not stored: the button comes back so the user
                // can try again.
                val activity = target as DisconnectActivity
                activity.progressBar.visibility = View.GONE
                activity.accessText.alpha = 1f
                activity.accessButton.layoutParams.width =
                    (250 * activity.resources.displayMetrics.density).toInt()
                activity.accessButton.requestLayout()
                Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
            }
            else -> {
                // The note could not be fetched; the message closes the editor on OK.
                val activity = target as NotepadActivity
                if (activity.loadingDialog != null && activity.loadingDialog!!.isShowing) {
                    activity.loadingDialog!!.dismiss()
                }
                activity.showMessageDialog(activity.getString(R.string.something_went_wrong), true)
            }
        }
    }
}
