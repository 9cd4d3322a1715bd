/*
 * Saves the profile's love name on every edit: afterTextChanged writes the new text into
 * ProfileActivity's user and saves the whole user through the repository. Nothing happens while
 * the user is null.
 */
package app.ui.listeners

import android.text.Editable
import android.text.TextWatcher
import com.alravio.withu.ui.activities.ProfileActivity

class ProfileLoveNameWatcher(private val activity: ProfileActivity) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        activity.user?.apply {
            loveName = s.toString()
            activity.userRepository!!.saveUser(activity.user)
        }
    }
}
