/*
 * Restores the couple's memories from Firestore in pages. doWork reads the couple room key, the
 * signed-in user and the input. full_restore starts from DataStore's latest timestamp with
 * batchSize 15, while message_restore with a given restore_timestamp uses batchSize 1.
 * fetchMemories and fetchOldestMemory only start queries. RestoreQueryListener and
 * RestoreFailureListener handle the results and use the @JvmField state, such as pendingDocuments,
 * restoreBatch, restoreStep, batchSize and restoreTimer. Progress and the end of a run reach the
 * UI as EventIntent posts on EventBus, through sendProgress and sendRestoreStatus.
 */
package com.alravio.withu.workers

import android.content.Context
import android.content.Intent
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.work.callbacks.RestoreFailureListener
import app.work.callbacks.RestoreQueryListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.alravio.withu.application.WITHU
import com.alravio.withu.model.EventIntent
import app.delete.ChatMessageSync
import org.greenrobot.eventbus.EventBus
import app.store.DataStore
import app.ui.AppPrefs
import java.sql.Timestamp
import java.util.ArrayList
import java.util.Timer

public class RestoreContentWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    lateinit var dbHelper: DataStore
    lateinit var restoreHelper: ChatMessageSync
    @JvmField var restoreType: String? = "full_restore"
    var currentUser: FirebaseUser? = null
    @JvmField var restoreTimer: Timer? = null
    var couplesRef: CollectionReference? = null
    var coupleRoomKey: String? = null
    @JvmField var broadcastIntent: Intent? = Intent()
    var restoreTimestamp: Long = -1
    var restoreLimit: Long = 50
    @JvmField var restoreBatch: Int = 0
    @JvmField var restoreStep: Int = 0
    @JvmField var pendingDocuments: List<DocumentSnapshot>? = ArrayList()
    @JvmField var batchSize: Long = 15

    override fun doWork(): Result {
        restoreTimer = Timer()
        currentUser = FirebaseAuth.getInstance().currentUser
        coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey")
        currentUser = FirebaseAuth.getInstance().currentUser
        dbHelper = DataStore.getInstance()
        couplesRef = FirebaseFirestore.getInstance().collection("couples")
        restoreHelper = ChatMessageSync(WITHU.getAppContext(), false)
        try {
            val inputData: Data = getInputData()
            if (coupleRoomKey != null && currentUser != null) {
                val timestampValue = inputData.keyValueMap.get("restore_timestamp")
                // A missing or non-Long value gives -1, which stops any restore except
                // full_restore.
                restoreTimestamp = if (timestampValue is Long) timestampValue else -1L
                val limitValue = inputData.keyValueMap.get("restore_upto_timestamp")
                // 50 is both the default and a marker: fetchMemories treats exactly 50 as a row
                // limit and any other value as a lower time bound.
                restoreLimit = if (limitValue is Long) limitValue else 50L
                restoreType = inputData.getString("restore_type")
                // A null restore_type does not equal full_restore, so it falls to the branch
                // below.
                if (restoreType.equals("full_restore")) {
                    batchSize = 15
                    restoreTimestamp = dbHelper.getLatestTimestamp()
                    fetchMemories(restoreTimestamp)
                } else if (restoreTimestamp != -1L) {
                    val localRestoreType = restoreType
                    if (localRestoreType != null) {
                        batchSize = 1
                        // Any other non-null type sets batchSize but starts no query and posts no
                        // status.
                        if (localRestoreType.equals("message_restore")) {
                            this.restoreHelper = ChatMessageSync(WITHU.getAppContext(), false)
                            fetchMemories(restoreTimestamp)
                        }
                    } else {
                        sendRestoreStatus("fetch_server_restore_complete", "com.example.withu.restore")
                    }
                } else {
                    sendRestoreStatus("fetch_server_restore_complete", "com.example.withu.restore")
                }
            } else {
                sendRestoreStatus("fetch_server_restore_complete", "com.example.withu.restore")
            }
            // Returned as soon as a query is started; its results arrive later in the listeners.
            return Result.success()
        } catch (e: Exception) {
            return Result.failure()
        }
    }

    /**
     * Posts an Intent with the given action and the extra named by param set to false.
     */
    fun sendRestoreStatus(param: String, intentAction: String) {
        broadcastIntent = Intent(intentAction)
        broadcastIntent!!.putExtra(param, false)
        EventBus.getDefault().post(EventIntent(broadcastIntent!!))
        // Every caller ends the run here, so the timer is stopped.
        restoreTimer?.cancel()
    }

    /**
     * Ascending order with limit 1 fetches only the earliest memory. The listeners get mode 1 here
     * instead of the 0 used by fetchMemories.
     */
    fun fetchOldestMemory() {
        val queryCollection = this.couplesRef!!
            .document(coupleRoomKey!!).collection("memories")
        val query = queryCollection
            .orderBy("time", Query.Direction.ASCENDING).limit(1)
        query.get().addOnCompleteListener(RestoreQueryListener(this, 1) as OnCompleteListener<QuerySnapshot>)
            .addOnFailureListener(RestoreFailureListener(this, 1))
    }

    fun fetchMemories(maxTimestamp: Long) {
        var query: Query = this.couplesRef!!.document(coupleRoomKey!!)
            .collection("memories")
            .whereLessThan("time", Timestamp(maxTimestamp))
        val direction = Query.Direction.DESCENDING
        query = query.orderBy("time", direction)
        // A full_restore query has no limit and returns every memory older than maxTimestamp.
        if (!restoreType.equals("full_restore")) {
            val limit = restoreLimit
            if (limit == 50L) {
                query = query.limit(limit)
            } else {
                // With restoreLimit 2000 and maxTimestamp 5000, this returns memories with time
                // strictly between 2000 and 5000, newest first, with no row limit.
                query = couplesRef!!.document(coupleRoomKey!!)
                    .collection("memories")
                    .whereLessThan("time", Timestamp(maxTimestamp))
                    .whereGreaterThan("time", Timestamp(limit))
                    .orderBy("time", direction)
            }
        }
        query.get().addOnCompleteListener(RestoreQueryListener(this, 0) as OnCompleteListener<QuerySnapshot>).addOnFailureListener(
            RestoreFailureListener(this, 0)
        )
    }
    companion object {
        /**
         * Exposed as a static method for Java callers. It replaces the worker's broadcastIntent
         * with one that carries the action and the total and count extras.
         */
        @JvmStatic

        fun sendProgress(worker: RestoreContentWorker, intentAction: String, count: Long, total: Long) {
            worker.broadcastIntent = Intent()
            worker.broadcastIntent!!.setAction(intentAction)
            worker.broadcastIntent!!.putExtra("total", total)
            worker.broadcastIntent!!.putExtra("count", count)
            EventBus.getDefault().post(EventIntent(worker.broadcastIntent!!))
        }
    }

}
