package security

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.alravio.withu.R
import java.security.MessageDigest

/**
 * The app lock's password dialog. With an empty requiredHash it sets a new password; otherwise the
 * entered one must hash to requiredHash. callback gets (hash, protection type, success); closing
 * the dialog without a match reports failure.
 */
class SaveController(
    val activity: Activity,
    val requiredHash: String,
    showTabIndex: Int,
    val callback: (String, Int, Boolean) -> Unit
) {
    // -1 means no protection set yet: a new one is a PIN (type 1).
    val protectionType = if (showTabIndex >= 0) showTabIndex else 1
    var done = false
    val input = EditText(activity)
    val dialog: AlertDialog

    init {
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        input.setHint(R.string.please_enter_password)
        dialog = AlertDialog.Builder(activity)
            .setView(input)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, null)
            .setOnDismissListener { if (!done) callback("", protectionType, false) }
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { check() }
        }
        if (!activity.isFinishing) dialog.show()
    }

    fun check() {
        val text = input.text.toString()
        if (text.isEmpty()) {
            input.error = activity.getString(R.string.please_enter_password)
            return
        }
        val hash = hash(text)
        if (requiredHash.isNotEmpty() && hash != requiredHash) {
            input.error = activity.getString(R.string.incorrect_pass)
            return
        }
        done = true
        dialog.dismiss()
        callback(hash, protectionType, true)
    }

    companion object {
        @JvmStatic
        fun hash(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
                .joinToString("") { "%02x".format(it) }
    }
}
