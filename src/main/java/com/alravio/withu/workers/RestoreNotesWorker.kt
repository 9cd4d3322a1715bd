/*
 * Runs as a WorkManager job that restores a couple's notes. Unless the
 * "fetch_server_note_complete" flag is already stored, it reads the "notes" collection under the
 * couple's document in the Firestore "couples" collection and hands the result to a
 * MultiTaskCompleteListener bound to this worker. Every report is posted on EventBus as an
 * EventIntent carrying an Intent with action "com.example.withu.note". markFetchComplete stores
 * the flag as true and broadcasts it, broadcastNotFetched broadcasts false, and broadcastProgress
 * sends a count and a total. Only the first two of these stop the worker's Timer, and doWork
 * yields failure only if setting up the read throws.
 */
package com.alravio.withu.workers

import android.content.Context
import android.content.Intent
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.ui.AppPrefs
import app.ui.listeners.MultiTaskCompleteListener
import app.emoticon.CoupleHelper
import network.NetworkMonitor
import app.requests.NoteSyncManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.alravio.withu.model.EventIntent
import org.greenrobot.eventbus.EventBus
import java.util.Timer

class RestoreNotesWorker (appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    @JvmField var fetchAttempts: Int = 0
    @JvmField var fetchLimit: Int = 0
    @JvmField var progress: NoteSyncManager? = null
    var user: FirebaseUser? = null
    var couplesRef: CollectionReference? = null
    var broadcastIntent: Intent = Intent()
    @JvmField var pendingNotes: MutableList<DocumentSnapshot> = arrayListOf()
    @JvmField var timer: Timer? = null
    @JvmField val retryDelay: Long = 15
    var roomKey: String? = null

    override fun doWork(): ListenableWorker.Result {
        // Created as a daemon timer, so its thread does not keep the process alive on its own.
        timer = Timer(true)
        user = FirebaseAuth.getInstance().currentUser
        roomKey = AppPrefs.getString("coupleRoomKey")
        user = FirebaseAuth.getInstance().currentUser
        couplesRef = FirebaseFirestore.getInstance().collection("couples")

        progress = NoteSyncManager(1)
        try {
            if (AppPrefs.getBoolean("fetch_server_note_complete")) {
               markFetchComplete()
            } else {
                // All four conditions must hold before the read, and the null checks here are what
                // the non-null assertions on the next lines rely on.
                if (CoupleHelper.isConnected() && roomKey != null && user != null && NetworkMonitor.getInstance().isConnected) {
                    progress = NoteSyncManager(1)
                    val noteRef = couplesRef!!.document(roomKey!!).collection("notes")
                    // The listener receives the QuerySnapshot later, after doWork has already
                    // returned success.
                    noteRef.get().addOnCompleteListener(MultiTaskCompleteListener(this, 2) as OnCompleteListener<QuerySnapshot>)
                } else {
                    broadcastNotFetched()
                }
            }
        } catch (error: Exception) {
            timer?.cancel()
            return ListenableWorker.Result.failure()
        }

        return ListenableWorker.Result.success()
    }

    /**
     * Not persisted, so a later run retries the fetch. The run ends here, so the timer is stopped.
     */
    fun broadcastNotFetched() {
        broadcastIntent = Intent()
        broadcastIntent.action = "com.example.withu.note"
        broadcastIntent.putExtra("fetch_server_note_complete", false)
        EventBus.getDefault().post(EventIntent(broadcastIntent))
        timer?.cancel()
    }

    fun markFetchComplete() {
        AppPrefs.putBoolean("fetch_server_note_complete", true)
        broadcastIntent = Intent()
        broadcastIntent.action = "com.example.withu.note"
        broadcastIntent.putExtra("fetch_server_note_complete", true)
        EventBus.getDefault().post(EventIntent(broadcastIntent))
        timer?.cancel()
    }

    companion object {
        @JvmStatic
        fun broadcastProgress(worker: RestoreNotesWorker, count: Long, total: Long) {
            worker.broadcastIntent = Intent()
            worker.broadcastIntent.action = "com.example.withu.note"
            worker.broadcastIntent.putExtra("total", total)
            worker.broadcastIntent.putExtra("count", count)
            EventBus.getDefault().post(EventIntent(worker.broadcastIntent))
        }
    }
}
