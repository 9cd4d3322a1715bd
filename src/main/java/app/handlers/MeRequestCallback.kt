package app.handlers

import app.ui.listeners.LoginCompleteListener
import com.alravio.withu.R
import com.alravio.withu.ui.activities.LoginActivity
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import org.json.JSONObject

/**
 * The Graph "me" reply after a Facebook login: the name, email and profile picture are kept on
 * the activity, then the Facebook token signs in to Firebase and LoginCompleteListener's
 * Facebook mode carries on. Kind 8 is the only one used.
 */
class MeRequestCallback(
    private val activity: LoginActivity,
    private val loginResult: LoginResult,
    private val kind: Int
) : GraphRequest.GraphJSONObjectCallback {

    override fun onCompleted(obj: JSONObject?, response: GraphResponse?) {
        if (activity.isFinishing) return
        if (obj == null || response?.error != null) {
            activity.resetLoadingState()
            activity.showErrorDialog(activity.getString(R.string.facebook_auth_failed))
            return
        }
        activity.displayName = obj.optString("name", null)
        activity.email = obj.optString("email", null)
        val id = obj.optString("id", null)
        if (id != null) {
            activity.photoUrl = "https://graph.facebook.com/$id/picture?type=large"
        }
        val credential = FacebookAuthProvider.getCredential(loginResult.accessToken.token)
        activity.auth!!.signInWithCredential(credential)
            .addOnCompleteListener(activity, LoginCompleteListener(activity, 2) as OnCompleteListener<AuthResult>)
    }
}
