/*
 * Runs a foreground service that restores a backup from Dropbox and keeps one notification updated
 * as it goes. onCreate checks the dropbox flag and the accessToken pref, then passes the download
 * to DownloadFileTask with a client from getClient and a DownloadListener bound to this service.
 * Each failure path posts a final message and stops the service. Every status change sets
 * statusMessage before calling showNotification.
 */
package com.alravio.withu.services.backup

import android.app.Service
import android.content.Intent
import android.os.IBinder
import callbacks.DownloadListener
import client.getClient
import com.alravio.withu.application.WITHU
import com.alravio.withu.ui.activities.MainActivity
import app.backup.DownloadFileTask
import kotlinx.coroutines.launch
import app.notify.ChatSession
import prefs.getBooleanPref
import prefs.hasPref

class DropBoxDownloader : Service() {
    private lateinit var notifier: ChatSession
    var statusMessage = "Downloading backup from Google Drive.."
    /**
     * Reposts under the same id 130, which replaces the shown notification in place; tapping it
     * opens MainActivity in a new, cleared task with the extra key=Backup.
     */
    fun showNotification(progress: Int, ongoing: Boolean) {
        val startMain = Intent(WITHU.getAppContext(), MainActivity::class.java)
        startMain.putExtra("key", "Backup")
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startForeground(130, notifier.buildNotification(statusMessage, null, startMain, type = 7, progress = progress, indeterminate = ongoing))
    }

    override fun onCreate() {
        super.onCreate()
        notifier = ChatSession()
        statusMessage = "Downloading backup from Google Drive.."
        showNotification(-1, true)
        if (getBooleanPref("dropbox")) {
            statusMessage = "Downloading backup from Dropbox.."
            showNotification(INITIAL_VALUE, true)
            try {
                if (hasPref("accessToken")) {
                    val downloadTask = DownloadFileTask(getClient(WITHU.getAppContext()), notifier, this, DownloadListener(this))
                    // The download runs in a coroutine launched on the task, so onCreate returns
                    // at once; the catch below sees only errors raised while building or launching
                    // it, not ones thrown inside it.
                    downloadTask.launch { downloadTask.execute() }
                } else {
                    statusMessage = "Not able to authenticate your account!"
                    showNotification(progress = -1, ongoing = false)
                    // Passing false keeps the final message on screen after the service leaves the
                    // foreground, so the user can still see why it stopped.
                    stopForeground(false)
                    stopSelf()
                }
            } catch (ex: Exception) {
                statusMessage = "Unable to restore. Something went wrong"
                showNotification(progress = -1, ongoing = false)
                stopForeground(false)
                stopSelf()
            }
        } else {
            statusMessage = "Not able to authenticate your account!"
            showNotification(progress = -1, ongoing = false)
            stopForeground(false)
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotification(progress = -1, ongoing = true)
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        private const val INITIAL_VALUE = 0
    }
}
