/*
 * Handles the Dropbox logout dialog for BackupFragment: confirming forgets the client, the auth
 * result and every stored Dropbox preference, then refreshes the screen; cancelling turns the
 * switch back on if the Dropbox tab is still selected.
 */
package app.chat

import com.dropbox.core.android.AuthActivity
import app.dialog.GenericDialog
import app.ui.AppPrefs
import app.dropbox.AddEventListener

class DropboxLogoutListener(private val fragment: BackupFragment) : GenericDialog.GenericDialogListener {

    override fun onCancel() {
        fragment.enableSwitch.isChecked = fragment.tabLayout.selectedTabPosition == 1
    }

    override fun onConfirm(post_replay: Boolean) {
        val backupFragment = fragment
        AddEventListener.client = null
        AuthActivity.result = null
        AppPrefs.removePref("accessToken")
        AppPrefs.removePref("dropbox_backup_type")
        AppPrefs.removePref("dropbox_backup_name")
        AppPrefs.removePref("dropbox_backup_email")
        AppPrefs.removePref("dropbox_profile_photo")
        AppPrefs.removePref("dropbox")
        backupFragment.updateUi()
    }
}
