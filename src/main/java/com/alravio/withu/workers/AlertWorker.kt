/*
 * Shows a notification for one stored alert. doWork reads the alert id from the input data and
 * looks the alert up in DataStore. Only when the alert exists, the notification_state preference
 * is on and a Firebase user is signed in, it builds an Intent that opens EditEventActivity for the
 * alert's key and hands it to ChatSession.showNotification.
 */
package com.alravio.withu.workers

import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.alravio.withu.application.WITHU
import com.alravio.withu.ui.activities.EditEventActivity
import app.notify.ChatSession
import app.store.DataStore
import app.ui.AppPrefs

public class AlertWorker(appContext: Context, params: WorkerParameters) : Worker(appContext, params) {

    lateinit var notificationHelper: ChatSession
    lateinit var dataStore: DataStore
    var currentUser: FirebaseUser? = null
    var notificationsEnabled: Boolean = true

    override fun doWork(): Result {
        notificationHelper = ChatSession()
        notificationsEnabled = AppPrefs.getBooleanPrefOrTrue("notification_state")
        currentUser = FirebaseAuth.getInstance().getCurrentUser()
        dataStore = DataStore.getInstance()
        try {
            val documentId = inputData.getString("MESSAGE_NOTIFICATION_ID")
            val scheduledEvent = dataStore.getAlertByKey(documentId ?: "")
            if (scheduledEvent != null) {
                val alertTitle = scheduledEvent.getTitle()
                val alertContent = scheduledEvent.getContent()
                val alertKey = scheduledEvent.getNidKey()
                if (notificationsEnabled && currentUser != null) {
                    val intent = Intent(WITHU.getAppContext(), EditEventActivity::class.java)
                    intent.putExtra("key", alertKey)
                    // setFlags replaces all flags and addFlags adds to them, so CLEAR_TOP must be
                    // added after this call. In the reverse order it would be wiped out. NEW_TASK
                    // is needed because the app context is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    notificationHelper.showNotification(alertTitle, alertContent, intent)
                }
            }
            // Returned even when no alert was found or nothing was shown; only an exception gives
            // failure.
            return Result.success()
        } catch (e: Exception) {
            return Result.failure()
        }
    }
}
