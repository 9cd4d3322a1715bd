package handlers

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.alravio.withu.ui.activities.LoginActivity
import com.alravio.withu.ui.activities.MainActivity
import transitions.applyEnterTransition

/**
 * The answer of the first-run profile screen that sign-in opens when the gender or the love name
 * is missing. Once the profile is saved the user goes on to pairing in MainActivity; backing out
 * leaves the sign-in form ready again. Kind 9 is the only one registered.
 */
class LoginProfileUpdateCallback(private val activity: LoginActivity, private val kind: Int) :
    ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        if (activity.isFinishing) return
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = Intent(activity, MainActivity::class.java).apply {
                putExtra("key", "Connection")
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            activity.startActivity(intent)
            applyEnterTransition(activity)
            activity.finish()
        } else {
            activity.resetLoadingState()
        }
    }
}
