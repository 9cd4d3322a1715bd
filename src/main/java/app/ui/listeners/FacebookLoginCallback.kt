/*
 * Handles the Facebook login result: on success it shows the activity's loading animation and
 * starts an asynchronous Graph "me" request whose reply goes to MeRequestCallback. Cancel and
 * error do nothing.
 */
package app.ui.listeners

import android.os.Bundle
import app.handlers.MeRequestCallback
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.alravio.withu.ui.activities.LoginActivity

class FacebookLoginCallback internal constructor(private val activity: LoginActivity) :
    FacebookCallback<LoginResult?> {
    override fun onSuccess(loginResult: LoginResult?) {
        activity.showLoadingAnimation()
        val request = GraphRequest.newMeRequest(
            loginResult!!.accessToken,
            MeRequestCallback(activity, loginResult, 8)
        )
        val parameters = Bundle()
        // Limits the me request to the id, name and email fields.
        parameters.putString("fields", "id, name, email")
        request.parameters = parameters
        request.executeAsync()
    }

    override fun onCancel() {}

    override fun onError(error: FacebookException) {}
}
