/*
 * Reacts to the disconnect dialog in ProfileActivity. Cancelling only dismisses the dialog.
 * Connecting dismisses it, disconnects the partner through CoupleHelper and restarts the app at
 * MainActivity.
 */
package app.ui.listeners

import android.content.Intent
import app.callback.ConnectionCallback
import app.emoticon.CoupleHelper
import com.alravio.withu.ui.activities.MainActivity
import com.alravio.withu.ui.activities.ProfileActivity

class ProfileNavCallback(private val activity: ProfileActivity) : ConnectionCallback {

    override fun onCancel() {
        if (activity.disconnectDialog != null && activity.disconnectDialog!!.isShowing)
            activity.disconnectDialog!!.dismiss()
    }

    override fun onConnect() {
        if (activity.disconnectDialog != null && activity.disconnectDialog!!.isShowing)
            activity.disconnectDialog!!.dismiss()
        CoupleHelper.disconnectPartner(activity.self, true)
        if (activity.self != null) {
            val mainIntent = Intent(activity.self, MainActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so
            // MainActivity becomes the root and Back cannot return to the profile.
            mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(mainIntent)
        }
    }
}
