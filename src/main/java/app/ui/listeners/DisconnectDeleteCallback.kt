/*
 * Runs when the disconnect dialog in DisconnectActivity is confirmed. While CoupleHelper reports a
 * connection, it removes both emails and both uids from the couple document, and
 * DisconnectCallback runs once that write succeeds. Otherwise it only saves the couple room key.
 */
package app.ui.listeners

import app.dialog.GenericDialog
import app.emoticon.CoupleHelper
import com.google.firebase.firestore.FieldValue
import com.alravio.withu.ui.activities.DisconnectActivity

class DisconnectDeleteCallback(private val activity: DisconnectActivity) :
    GenericDialog.GenericDialogListener {

    override fun onConfirm(confirmed: Boolean) {
        if (CoupleHelper.isConnected()) {
            // Each FieldValue.delete() value removes that field from the stored document rather
            // than writing a new value into it.
            val updateData = HashMap<String, Any>()
            updateData["user_one_email"] = FieldValue.delete()
            updateData["user_two_email"] = FieldValue.delete()
            updateData["user_one_uid"] = FieldValue.delete()
            updateData["user_two_uid"] = FieldValue.delete()
            activity.couplesCollection!!.document(activity.coupleRoomKey!!)
                .update(updateData)
                .addOnSuccessListener(DisconnectCallback(activity, 0))
        } else
            activity.saveCoupleRoomKey()
    }

    override fun onCancel() {
    }

}
