/*
 * Runs a foreground service that backs up the local database and uploads it to Dropbox. onCreate
 * backs up the database files, then zips the main media directory into the backup archive on a
 * separate thread, polling the archive's progress monitor to drive the notification. Once the
 * archive is written, and the dropbox flag and accessToken pref are present, FileUploadTask
 * uploads it with an UploadListener bound to this service. Every other outcome posts a final
 * message and stops the service.
 */
package com.alravio.withu.services.backup

import android.app.Service
import android.content.Intent
import android.os.IBinder
import callbacks.UploadListener
import client.getClient
import com.alravio.withu.application.WITHU
import com.alravio.withu.ui.activities.MainActivity
import app.backup.FileUploadTask
import java.io.File
import media.backupDatabaseFiles
import media.deleteRecursively
import media.getBackupFileName
import media.getMediaDirPath
import media.getMediaFile
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.progress.ProgressMonitor
import app.notify.ChatSession
import prefs.getBooleanPref
import prefs.hasPref

class DropBoxUploader : Service() {
    private lateinit var notifier: ChatSession
    var statusMessage = "Backup initiated for Dropbox"
    /**
     * Rebuilds the foreground notification from statusMessage under id 131, replacing the previous
     * one; progress -1 is paired with ongoing true for steps that have no measurable progress.
     */
    fun showNotification(progress: Int, ongoing: Boolean) {
        val startMain = Intent(WITHU.getAppContext(), MainActivity::class.java)
        startMain.putExtra("key", "Backup")
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startForeground(131, notifier.buildNotification(statusMessage, null, startMain, type = 6, progress = progress, indeterminate = ongoing))
    }

    override fun onCreate() {
        super.onCreate()
        notifier = ChatSession()
        statusMessage = "Backing up local database.."
        showNotification(progress = 0, ongoing = true)
        // Runs on the calling thread and finishes before the zip thread is started.
        backupDatabaseFiles()
        statusMessage = "Compressing local database"
        showNotification(progress = -1, ongoing = true)
        val file = getMediaFile("media_type_zip", getBackupFileName())
        val mainDir = File(getMediaDirPath("media_type_main"))
        // With no archive path or no main directory there is nothing to compress, so the service
        // ends with a final message.
        if (file != null && mainDir.exists()) {
          // Compression and the polling loop run on this thread so that the main thread is not
          // held for the length of the zip.
          Thread {
            // Removes any earlier archive at the same path, so addFolder writes a new archive
            // instead of adding entries to an old one.
            deleteRecursively(file)
            val zip = ZipFile(file.absolutePath)
            val progressMonitor = zip.progressMonitor
            // With this set, addFolder returns at once and the work continues on zip4j's own
            // thread, which the loop below polls.
            zip.isRunInThread = true
            zip.addFolder(mainDir)
            // The archive is written on a background thread; poll its progress until it is done
            while (progressMonitor.state != ProgressMonitor.State.READY) {
                // percentDone runs from 0 to 100 and is posted as determinate progress; for
                // example, 40 is sent as progress 40 with indeterminate false.
                showNotification(progress = progressMonitor.percentDone, ongoing = false)
                Thread.sleep(100)
            }
            if (progressMonitor.result == ProgressMonitor.Result.SUCCESS) {
                if (getBooleanPref("dropbox")) {
                    statusMessage = "Uploading backup to Dropbox"
                    showNotification(progress = -1, ongoing = true)
                    // The archive is looked up again by its path and must exist on disk before it
                    // is uploaded.
                    val backup = getMediaFile("media_type_zip", getBackupFileName())
                    if (backup != null && backup.exists()) {
                        statusMessage = "Authenticating Dropbox account.."
                        showNotification(progress = -1, ongoing = true)
                        try {
                            if (hasPref("accessToken")) {
                                statusMessage = "Uploading backup to Dropbox.."
                                showNotification(progress = -1, ongoing = true)
                                // This path does not call stopSelf, so the service keeps running
                                // after the upload is started.
                                FileUploadTask(WITHU.getAppContext(), getClient(WITHU.getAppContext()), UploadListener(this)).execute(backup.absolutePath)
                            } else {
                                statusMessage = "Not able to authenticate your account!"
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
                        statusMessage = "Unable to backup. Something went wrong"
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
                statusMessage = "We are looking for the backups.."
                showNotification(progress = -1, ongoing = false)
                stopForeground(false)
                stopSelf()
            } else if (progressMonitor.result == ProgressMonitor.Result.CANCELLED) {
                println("Task cancelled")
            }
          }.start()
        } else {
            statusMessage = "We are looking for the backups.."
            showNotification(progress = -1, ongoing = false)
            stopForeground(false)
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotification(progress = 0, ongoing = true)
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
