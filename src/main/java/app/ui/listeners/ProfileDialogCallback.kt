package app.ui.listeners

import android.widget.Toast
import callbacks.PartnerCallback
import app.delete.SessionUtils
import com.alravio.withu.R
import com.alravio.withu.ui.activities.ProfileActivity

class ProfileDialogCallback(private val activity: ProfileActivity) : PartnerCallback {
    /**
     * The loading dialog is cancelled only if showing; the blank token is written to users/<uid>
     * while still signed in, and once that write completes every session is signed out and the
     * user is sent to login.
     */
    override fun onSuccess() {
        if (activity.loadingDialog != null && activity.loadingDialog!!.isShowing)
            activity.loadingDialog!!.cancel()
        activity.usersCollection.document(activity.currentUser!!.uid).update("token", "")
            .addOnCompleteListener {
                SessionUtils.signOutAll(activity.self)
                SessionUtils.redirectToLogin(activity.self)
            }
    }

    /**
     * Connectivity and other failures get distinct long toasts; the loading dialog is left as is.
     */
    override fun onNoInternet() {
        Toast.makeText(
            activity.self,
            activity.getString(R.string.no_internet_),
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onFailure() {
        Toast.makeText(
            activity.self,
            activity.getString(R.string.something_went_wrong),
            Toast.LENGTH_LONG
        ).show()

    }

}
