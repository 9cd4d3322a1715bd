package app.ui.listeners

import app.delete.SessionUtils
import com.alravio.withu.ui.activities.BaseActivity
import com.google.firebase.auth.FirebaseAuth

/**
 * Follows the Firebase sign-in state for a visible BaseActivity (added in onResume, removed in
 * onPause): the activity's currentUser tracks the signed-in user, and once nobody is signed in
 * the screen is left for login with the back stack dropped.
 */
class AuthStateListener(private val activity: BaseActivity) : FirebaseAuth.AuthStateListener {

    override fun onAuthStateChanged(auth: FirebaseAuth) {
        val user = auth.currentUser
        activity.currentUser = user
        if (user == null && !activity.isFinishing) {
            SessionUtils.redirectToLogin(activity)
            activity.finish()
        }
    }
}
