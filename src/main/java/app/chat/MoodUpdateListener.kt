/*
 * Runs after a mood change succeeds remotely: it stores the mood on the fragment's current user
 * and confirms with a toast. Then, when the user has a valid love name, it shows the mood with
 * that name's first word and sends the partner a JSON notification carrying the mood and that
 * word.
 */
package app.chat

import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import com.alravio.withu.R
import com.alravio.withu.modules.customviews.CustomTextView
import app.emoticon.JsonUtils
import app.emoticon.MediaFiles
import app.notify.PartnerNotifier
import helpers.IdGenerator
import java.util.HashMap

class MoodUpdateListener(private val fragment: HomeFragment, private val mood: Int) :
        OnSuccessListener<Void> {

    override fun onSuccess(aVoid: Void?) {
        // Stops once the fragment is detached, since getString and its activity need it attached.
        if (!fragment.isAdded) {
            return
        }
        // store the new mood on the current user
        val user = fragment.myUser
        user?.moodState = mood.toLong()
        if (user != null) {
            fragment.userRepository!!.saveUser(user)
        }
        Toast.makeText(
                fragment.activity,
                fragment.getString(R.string.score_update_successfully),
                Toast.LENGTH_SHORT
        ).show()
        // The toast above is shown first; the mood display and notification need a live activity.
        if (fragment.activity == null || fragment.requireActivity().isFinishing) {
            return
        }
        if (fragment.myUser != null && MediaFiles.isValidString(fragment.myUser!!.loveName)) {
            val textView = CustomTextView(fragment.activity)
            // first word of the love name
            val firstName = fragment.myUser!!.loveName.split(Regex("\\s+")).toTypedArray()[0]
            if (firstName.isNotEmpty()) {
                textView.text = firstName
            }
            val emotion = fragment.requireActivity()
            val moodState = mood
            IdGenerator.showMood(emotion, moodState, textView, textView.text.isNullOrEmpty())
            try {
                val map = HashMap<String, Any?>()
                map["_mood"] = moodState
                // Trims spaces and control characters; a failed send only prints its stack trace.
                map["incoming_message"] = textView.text.toString().trim { it <= ' ' }
                PartnerNotifier().sendPartnerNotification(JsonUtils.toJson(map))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
