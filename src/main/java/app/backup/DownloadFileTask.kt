/*
 * Downloads the backup zip from Dropbox into a local media file on an IO thread, then reports the
 * outcome to a listener on the main thread. execute launches a coroutine in the task's own scope
 * and runs doInBackground. doInBackground does the transfer and records any failure in error, and
 * execute then reads error to choose between onError and onDownloaded. Download progress goes
 * through a ProgressOutputStream, and showProgressNotification shows the current status text as
 * the service's foreground notification.
 */
package app.backup

import android.app.Service
import android.content.Intent
import app.emoticon.MediaFiles
import app.handlers.ActivityCallbackDispatcher
import app.notify.ChatSession
import com.dropbox.core.DbxException
import com.alravio.withu.application.WITHU
import com.alravio.withu.ui.activities.MainActivity
import dropbox.DropboxClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext

class DownloadFileTask(
    private val client: DropboxClient,
    private val notifier: ChatSession?,
    private val service: Service,
    private val listener: DownloadListener
) : CoroutineScope {

    /**
     * A SupervisorJob keeps a failing child coroutine from cancelling the whole scope.
     */
    private var scope: Job = SupervisorJob()
    /**
     * Coroutines start on Main, so listener callbacks run on the main thread, while the transfer
     * itself switches to IO.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + scope

    /**
     * Set only on DbxException or IOException; null after doInBackground means success.
     */
    var error: Exception? = null

    var status: String = "Downloading backup from Dropbox.."

    fun execute() {
        launch {
            val file: File? = doInBackground()
            // Copied to a local val so the smart cast to non-null holds for onError.
            val downloadError = error
            if (downloadError != null) {
                listener.onError(downloadError)
            } else {
                listener.onDownloaded(file)
            }
        }
    }

    private suspend fun doInBackground(): File? {
        val localTargetDirectory = withContext(Dispatchers.IO) {
            val downFile = MediaFiles.getMediaFile(
                "media_type_zip",
                MediaFiles.getBackupFileName()
            )
            // If getMediaFile returns null, nothing is fetched and onDownloaded receives null with
            // error still null.
            if (downFile != null) {
                try {
                    val path = "/" + MediaFiles.getBackupFileName()
                    val metadata = client.files.download(path)
                    // With no remote result, only the status and notification change; error stays
                    // null, so onDownloaded still runs with the local file.
                    if (metadata != null && metadata.result != null) {
                        MediaFiles.resetFile(downFile)
                        val outputStream = downFile.outputStream()
                        val totalBytes = metadata.result!!.size
                        // use closes the file stream even if the download throws.
                        outputStream.use {
                            metadata.download(ProgressOutputStream(outputStream, totalBytes, ActivityCallbackDispatcher(this@DownloadFileTask, 8)))
                        }
                    } else {
                        status = "There is no backup to download."
                        showProgressNotification(-1, false)
                    }
                } catch (e: DbxException) {
                    error = e
                } catch (e: IOException) {
                    error = e
                }
            }
            return@withContext downFile
        }
        return localTargetDirectory
    }

    /**
     * notifier must be non-null here; calling startForeground again with the same id updates the
     * existing notification.
     */
    fun showProgressNotification(progress: Int, isFinal: Boolean) {
        val intent = Intent(WITHU.getInstance(), MainActivity::class.java)
        intent.putExtra("key", "Backup")
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        val notification = notifier!!.buildNotification(status, null, intent,
            7, progress, isFinal
        )
        service.startForeground(130, notification)

    }

    interface DownloadListener {
        fun onDownloaded(file: File?)
        fun onError(e: Exception?)
    }
}
