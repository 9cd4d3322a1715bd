/*
 * Runs as a WorkManager job that restores a couple's events. Unless a stored flag says they were
 * fetched before, it reads the "events" collection under the couple's document in the Firestore
 * "couples" collection. It hands the query result to a TaskCompleteListener bound to this worker.
 * Outcomes reach the app through EventBus as an EventIntent wrapping an Intent whose
 * "fetch_server_event_complete" extra holds the result. markFetchComplete also stores that flag as
 * true so later runs skip the query, while broadcastNotFetched leaves it unstored; both stop the
 * Timer created at the start of doWork.
 */
package com.alravio.withu.workers

import android.content.Context
import android.content.Intent
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.delete.EventHandler
import app.emoticon.CoupleHelper
import app.listeners.TaskCompleteListener
import network.NetworkMonitor
import app.ui.AppPrefs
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

class RestoreEventWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    @JvmField var fetchAttempts: Int = 0
    @JvmField var fetchLimit: Int = 0
    @JvmField var progress: EventHandler? = null
    var user: FirebaseUser? = null
    var couplesRef: CollectionReference? = null
    @JvmField var pendingEvents: MutableList<DocumentSnapshot> = arrayListOf()
    @JvmField var timer: Timer? = null
    @JvmField var broadcastIntent: Intent = Intent()
    @JvmField val retryDelay: Long = 15
    var roomKey: String? = null

    override fun doWork(): ListenableWorker.Result {
        timer = Timer()
        user = FirebaseAuth.getInstance().currentUser
        // A null key means no couple room is stored, which sends doWork to broadcastNotFetched
        // instead of querying.
        roomKey = AppPrefs.getString("coupleRoomKey")
        couplesRef = FirebaseFirestore.getInstance().collection("couples")
        user = FirebaseAuth.getInstance().currentUser
        progress = EventHandler()

        try {
            // A flag stored by an earlier run skips the network read; markFetchComplete then
            // rewrites the same true flag and broadcasts it again, so listeners still hear of
            // completion.
            if (AppPrefs.getBoolean("fetch_server_event_complete")) {
                markFetchComplete()
            } else {
                // These checks are what the non-null assertions on the next lines rely on; if any
                // of them fails, nothing is queried.
                if (CoupleHelper.isConnected() && roomKey != null && user != null && NetworkMonitor.getInstance().isConnected) {
                    progress = EventHandler()
                    val eventsRef = couplesRef!!.document(roomKey!!).collection("events")
                    // The get runs asynchronously, so doWork returns success as soon as the query
                    // is issued, and the listener receives the QuerySnapshot afterwards.
                    eventsRef
                        .get()
                        .addOnCompleteListener(TaskCompleteListener(this, 4) as OnCompleteListener<QuerySnapshot>)
                }
                else broadcastNotFetched()
            }
        } catch (error: Exception) {
            timer?.cancel()
            return ListenableWorker.Result.failure()
        }

        return ListenableWorker.Result.success()
    }

    /**
     * The false flag is only broadcast, never stored, so the next run tries again. The run ends
     * here, so the timer is stopped.
     */
    fun broadcastNotFetched() {
        broadcastIntent = Intent()
        broadcastIntent.action = "com.example.withu.message.event"
        broadcastIntent.putExtra("fetch_server_event_complete", false)
        EventBus.getDefault().post(EventIntent(broadcastIntent))
        timer?.cancel()
    }

    fun markFetchComplete() {
        AppPrefs.putBoolean("fetch_server_event_complete", true)
        broadcastIntent = Intent()
        broadcastIntent.action = "com.example.withu.message.event"
        broadcastIntent.putExtra("fetch_server_event_complete", true)
        EventBus.getDefault().post(EventIntent(broadcastIntent))
        timer?.cancel()
    }
}
