/*
 * Runs a foreground service that backs up the local database, compresses the main media directory
 * into a backup archive and uploads it to Google Drive. onCreate backs up the database files, then
 * zips the directory on a separate thread while polling zip4j's progress monitor to drive the
 * notification. After a successful zip, it checks the google flag and that the signed-in account
 * holds both Drive scopes. It then builds an authorized Drive client and passes folder creation
 * and the upload to DriveBackup's executor. Every failure posts a final, non-ongoing message and
 * stops the service.
 */
package com.alravio.withu.services.backup

import android.app.Service
import android.content.Intent
import android.os.IBinder
import backup.DriveBackup
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Tasks
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.HttpTransport
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.firebase.auth.FirebaseAuth
import com.alravio.withu.application.WITHU
import com.alravio.withu.ui.activities.MainActivity
import java.io.File
import media.backupDatabaseFiles
import media.deleteRecursively
import media.getAppName
import media.getBackupFileName
import media.getMediaDirPath
import media.getMediaFile
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.progress.ProgressMonitor
import app.notify.ChatSession
import prefs.getBooleanPref

class GoogleUploader : Service() {
    private lateinit var notifier: ChatSession
    private val appDataScope = Scope(DriveScopes.DRIVE_APPDATA)
    private val driveFileScope = Scope(DriveScopes.DRIVE_FILE)
    /**
     * Set from the zip thread once a Drive client exists; it stays null when the checks before it
     * fail.
     */
    var driveBackup: DriveBackup? = null
    var statusMessage = "Backup initiated for Google Drive"
    /**
     * Posts under id 132, replacing the prior notification in place; progress -1 with ongoing true
     * shows an indeterminate bar.
     */
    private fun showNotification(progress: Int, ongoing: Boolean) {
        val startMain = Intent(WITHU.getAppContext(), MainActivity::class.java)
        startMain.putExtra("key", "Backup")
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startForeground(132, notifier.buildNotification(statusMessage, null, startMain, type = 4, progress = progress, indeterminate = ongoing))
    }

    override fun onCreate() {
        super.onCreate()
        notifier = ChatSession()
        statusMessage = "Backing up local database.."
        showNotification(progress = -1, ongoing = true)
        val auth: FirebaseAuth = FirebaseAuth.getInstance()
        val firebaseUser = auth.currentUser
        // Finishes on the calling thread before the zip thread is started.
        backupDatabaseFiles()
        statusMessage = "Compressing local database.."
        showNotification(progress = -1, ongoing = true)
        val file = getMediaFile("media_type_zip", getBackupFileName())
        val mainDir = File(getMediaDirPath("media_type_main"))
        // Both the archive path and the main directory must exist; otherwise there is nothing to
        // upload and the service stops.
        if (file != null && mainDir.exists()) {
          Thread {
            // Set again on this thread because the loop below posts it with each progress update.
            statusMessage = "Compressing local database.."
            // Drops any earlier archive at this path, so addFolder builds a fresh one rather than
            // adding to it.
            deleteRecursively(file)
            val zip = ZipFile(file.absolutePath)
            val progressMonitor = zip.progressMonitor
            // addFolder now returns at once while zip4j compresses on its own thread; the loop
            // polls until the state is READY.
            zip.isRunInThread = true
            zip.addFolder(mainDir)
            // The archive is written on a background thread; poll its progress until it is done
            while (progressMonitor.state != ProgressMonitor.State.READY) {
                // percentDone is 0 to 100 and is posted as determinate progress; for example, 75
                // is sent as progress 75 with indeterminate false.
                showNotification(progressMonitor.percentDone, false)
                Thread.sleep(100)
            }
            if (progressMonitor.result == ProgressMonitor.Result.SUCCESS) {
                if (getBooleanPref("google")) {
                    statusMessage = "Uploading backup to Google Drive.."
                    showNotification(progress = -1, ongoing = true)
                    // containsAll needs both the file scope and the app-data scope among the
                    // granted scopes; an account missing either one gets the authentication
                    // message.
                    val driveScopes = HashSet<Scope>(2)
                    driveScopes.add(driveFileScope)
                    driveScopes.add(appDataScope)
                    val account = GoogleSignIn.getLastSignedInAccount(WITHU.getAppContext())
                    if (account != null && account.grantedScopes.containsAll(driveScopes)) {
                        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(WITHU.getAppContext()), appDataScope)) {
                            statusMessage = "Authenticating Google Drive account.."
                            showNotification(progress = -1, ongoing = true)
                            val transport: HttpTransport = drive.LocalDriveTransport.transport()
                            // Only the Drive file scope is requested for the credential, which
                            // acts as the signed-in account.
                            val credential: GoogleAccountCredential = GoogleAccountCredential.usingOAuth2(WITHU.getAppContext(), listOf(DriveScopes.DRIVE_FILE))
                            credential.selectedAccount = account.account
                            val service: Drive = Drive.Builder(transport, GsonFactory(), drive.LocalDriveTransport.initializer(credential)).setApplicationName(getAppName()).build()
                            val helper = DriveBackup(service, notifier, this)
                            driveBackup = helper
                            // Folder creation is submitted but not awaited; the upload below is
                            // submitted to the same executor right after it.
                            Tasks.call(helper.mExecutor) { helper.createBackupFolder() }
                            statusMessage = "Uploading backup to Google Drive.."
                            showNotification(progress = -1, ongoing = true)
                            // Looked up again by path, and it must still exist on disk before it
                            // is handed to the uploader.
                            val backup = getMediaFile("media_type_zip", getBackupFileName())
                            if (backup != null && backup.exists()) {
                                try {
                                    val uploader = driveBackup!!
                                    // uploadFile blocks on network I/O, so it runs on the
                                    // DriveBackup executor rather than on this thread.
                                    val google_file_uploader = Tasks.call(uploader.mExecutor) {
                                        uploader.uploadFile(backup)
                                        null
                                    }
                                    // result is always null here, since the callable returns null;
                                    // the upload's progress listener shows success, and a failure is
                                    // shown here as the failures below are.
                                    google_file_uploader.addOnSuccessListener { result ->
                                        println("***********************************" + result)
                                    }
                                            .addOnFailureListener { exception ->
                                                println(exception.stackTrace)
                                                statusMessage = "Unable to backup. Something went wrong"
                                                showNotification(progress = -1, ongoing = false)
                                                stopForeground(false)
                                                stopSelf()
                                            }
                                } catch (ex: Exception) {
                                    statusMessage = "Unable to backup. Something went wrong"
                                    showNotification(progress = -1, ongoing = false)
                                    stopForeground(false)
                                    stopSelf()
                                }
                            } else {
                                statusMessage = "There is no backup to upload"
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
                    } else {
                        statusMessage = "Not able to authenticate your account!"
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
            } else if (progressMonitor.result == ProgressMonitor.Result.ERROR) {
                statusMessage = "There is no backup to upload"
                showNotification(progress = -1, ongoing = false)
                stopForeground(false)
                stopSelf()
            } else if (progressMonitor.result == ProgressMonitor.Result.CANCELLED) {
                println("Task cancelled")
            }
          }.start()
        } else {
            statusMessage = "There is no backup to upload"
            showNotification(progress = -1, ongoing = false)
            stopForeground(false)
            stopSelf()
        }
    }

    /**
     * START_STICKY has the system recreate the service after it is killed, which reruns onCreate
     * and so the whole backup.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotification(progress = -1, ongoing = true)
        return START_STICKY
    }

    /**
     * The service is only started, and binding is not supported.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        private const val INITIAL_VALUE = 0
    }
}
