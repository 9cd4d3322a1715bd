/*
 * Runs a foreground service that restores a backup from Google Drive. onCreate requires the google
 * flag, a network connection, a signed-in account that has been granted both the Drive file and
 * app-data scopes, and app-data permission. It then builds an authorized Drive client and has
 * DriveBackup download the backup on its executor. Any check that fails, and any failed download
 * task, posts the same connection message and stops the service. Status text is set in
 * statusMessage before each showNotification call, which republishes it.
 */
package com.alravio.withu.services.backup

import android.app.Service
import android.content.Intent
import android.os.IBinder
import backup.DriveBackup
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.HttpTransport
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.alravio.withu.application.WITHU
import com.alravio.withu.ui.activities.MainActivity
import media.getAppName
import network.NetworkMonitor
import app.notify.ChatSession
import prefs.getBooleanPref

class GoogleDownloader : Service() {
    private lateinit var notifier: ChatSession
    var statusMessage = "Downloading backup from Google Drive.."
    /**
     * These are the two scopes an account must have been granted before any Drive call is
     * attempted.
     */
    private val appDataScope = Scope(DriveScopes.DRIVE_APPDATA)
    private val driveFileScope = Scope(DriveScopes.DRIVE_FILE)

    /**
     * Posts under id 133, replacing the previous notification; the intent opens MainActivity in a
     * new, cleared task with key=Backup.
     */
    private fun showNotification(progress: Int, ongoing: Boolean) {
        val startMain = Intent(WITHU.getAppContext(), MainActivity::class.java)
        startMain.putExtra("key", "Backup")
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startForeground(133, notifier.buildNotification(statusMessage, null, startMain, type = 5, progress = progress, indeterminate = ongoing))
    }

    override fun onCreate() {
        super.onCreate()
        notifier = ChatSession()
        statusMessage = "Downloading backup from Google Drive.."
        showNotification(progress = -1, ongoing = true)
        // The connection is checked again at each nested step, and any failed check lands in a
        // failure branch.
        if (getBooleanPref("google") && NetworkMonitor.getInstance().isConnected()) {
            statusMessage = "Downloading backup from Google Drive.."
            showNotification(progress = -1, ongoing = true)
            // Sized for the two scopes. containsAll below needs every one of them among the
            // account's granted scopes, so an account with only the file scope is turned away.
            val driveScopes = HashSet<Scope>(2)
            driveScopes.add(driveFileScope)
            driveScopes.add(appDataScope)
            val account = GoogleSignIn.getLastSignedInAccount(WITHU.getAppContext())
            if (account != null && account.grantedScopes.containsAll(driveScopes) && NetworkMonitor.getInstance().isConnected()) {
                // Asks the sign-in API a second time, for the app-data scope alone, using a
                // freshly fetched last-signed-in account.
                if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(WITHU.getAppContext()), appDataScope) && NetworkMonitor.getInstance().isConnected()) {
                    statusMessage = "Authenticating Google Drive account .."
                    showNotification(progress = -1, ongoing = true)
                    val transport: HttpTransport = drive.LocalDriveTransport.transport()
                    // The credential requests only the Drive file scope and acts as the signed-in
                    // account; the transport and the request initializer come from
                    // LocalDriveTransport.
                    val credential: GoogleAccountCredential = GoogleAccountCredential.usingOAuth2(WITHU.getAppContext(), listOf(DriveScopes.DRIVE_FILE))
                    credential.selectedAccount = account.account
                    val service: Drive = Drive.Builder(transport, GsonFactory(), drive.LocalDriveTransport.initializer(credential)).setApplicationName(getAppName()).build()
                    val driveBackup = DriveBackup(service, notifier, this)
                    // Drive calls do blocking network I/O, so downloadBackup runs on the
                    // DriveBackup executor; the Task is not waited on and onCreate returns while
                    // it runs, and a failure is shown as the failures below are. The callable
                    // returns null because it must yield a value.
                    val taskDownloads: Task<*> = Tasks.call(driveBackup.mExecutor) {
                        driveBackup.downloadBackup()
                        null
                    }
                    // With no executor given, this listener runs on the main thread; a successful
                    // download adds no listener here.
                    taskDownloads.addOnFailureListener {
                        statusMessage = "There might be a problem with the connection!"
                        showNotification(progress = -1, ongoing = false)
                        stopForeground(false)
                        stopSelf()
                    }
                } else {
                    statusMessage = "There might be a problem with the connection!"
                    showNotification(progress = -1, ongoing = false)
                    stopForeground(false)
                    stopSelf()
                }
            } else {
                statusMessage = "There might be a problem with the connection!"
                showNotification(progress = -1, ongoing = false)
                stopForeground(false)
                stopSelf()
            }
        } else {
            statusMessage = "There might be a problem with the connection!"
            showNotification(progress = -1, ongoing = false)
            stopForeground(false)
            stopSelf()
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the new instance
     * runs onCreate again, so the whole restore starts over.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotification(progress = -1, ongoing = true)
        return START_STICKY
    }

    /**
     * The service is only started, never bound, so no binder is returned.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
