package app.alerts

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * A message with a positive button (and a negative one when negativeRes is not 0). The message is
 * the string resource messageRes, or message when messageRes is 0; callback runs on the positive
 * button.
 */
class MessageDialog(
    activity: Activity,
    message: String,
    messageRes: Int,
    positiveRes: Int,
    negativeRes: Int,
    callback: () -> Unit
) {
    val dialog: AlertDialog

    init {
        val builder = AlertDialog.Builder(activity)
            .setMessage(if (messageRes != 0) activity.getString(messageRes) else message)
            .setPositiveButton(positiveRes) { _, _ -> callback() }
        if (negativeRes != 0) builder.setNegativeButton(negativeRes, null)
        dialog = builder.create()
        if (!activity.isFinishing) dialog.show()
    }
}
