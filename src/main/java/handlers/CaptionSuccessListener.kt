package handlers

import app.delete.SessionUtils
import app.store.DataStore
import com.alravio.withu.R
import com.alravio.withu.ui.activities.DisconnectActivity
import com.alravio.withu.ui.activities.NotepadActivity
import com.alravio.withu.ui.activities.ProfileActivity
import com.alravio.withu.ui.activities.SlideMediaActivity
import com.alravio.withu.workers.StickerFetchWorker
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

/**
 * The success step of several Firestore writes and reads, chosen by kind; target must be the type
 * that kind casts to: 1 DisconnectActivity, 3 NotepadActivity, 4 ProfileActivity,
 * 5 SlideMediaActivity, 6 StickerFetchWorker.
 */
class CaptionSuccessListener(private val target: Any, private val kind: Int) : OnSuccessListener<Any?> {

    override fun onSuccess(result: Any?) {
        when (kind) {
            1 -> {
                // The delete_account request is stored; the server removes the account, so the
                // local data goes, every session is signed out and the user lands on login.
                val activity = target as DisconnectActivity
                activity.progressBar.visibility = android.view.View.GONE
                SessionUtils.clearSession()
                SessionUtils.signOutAll(activity)
                SessionUtils.redirectToLogin(activity)
                activity.finish()
            }
            3 -> {
                // The note asked for by key was fetched: it is stored and shown, or the screen
                // explains it no longer exists and closes on OK.
                val activity = target as NotepadActivity
                if (activity.loadingDialog != null && activity.loadingDialog!!.isShowing) {
                    activity.loadingDialog!!.dismiss()
                }
                val snapshot = result as DocumentSnapshot?
                if (snapshot != null && snapshot.exists()) {
                    activity.note = activity.progressHelper!!.applyNoteSnapshot(snapshot, 103)
                    activity.displayNote()
                } else {
                    activity.showMessageDialog(activity.getString(R.string.something_went_wrong), true)
                }
            }
            4 -> {
                // The photo fields were removed from the user document: the local user follows
                // and the default avatar is shown.
                val activity = target as ProfileActivity
                activity.user?.let { user ->
                    user.imageUrl = null
                    activity.userRepository?.saveUser(user)
                }
                activity.showDefaultAvatar()
            }
            5 -> {
                // The new caption is on the server; the stored copy of the media takes it too.
                val activity = target as SlideMediaActivity
                DataStore.getInstance().saveContent(activity.currentContent, false)
            }
            else -> {
                // The sticker list arrived: each sticker is saved in turn with its children.
                val worker = target as StickerFetchWorker
                val snapshots = result as QuerySnapshot?
                if (snapshots != null && !snapshots.documents.isEmpty()) {
                    worker.pendingStickers = ArrayList(snapshots.documents)
                    worker.processNextSticker()
                } else {
                    worker.broadcastFlag("fetch_server_restore_complete", "com.example.withu.restore")
                }
            }
        }
    }
}
