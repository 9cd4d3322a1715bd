/*
 * Backs up and restores a zip archive through Google Drive, inside one folder named after the app.
 * The folder id is cached after the first lookup. uploadFile and downloadBackup both resolve that
 * folder and look up an existing backup by name before they send or fetch content. Both report
 * progress through listener classes that first rewrite the shared statusMessage and then repost
 * the foreground notification, with id 132 for uploads and 133 for downloads. A finished download
 * posts a restore intent on the EventBus before the service leaves the foreground. Every Drive
 * call blocks and can throw IOException.
 */
package backup

import android.app.Service
import android.content.Intent
import com.google.api.client.googleapis.media.MediaHttpDownloader
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener
import com.google.api.client.googleapis.media.MediaHttpUploader
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener
import com.google.api.services.drive.Drive
import com.alravio.withu.application.WITHU
import com.alravio.withu.ui.activities.MainActivity
import org.greenrobot.eventbus.EventBus
import helpers.EventPoster
import app.notify.ChatSession
import app.emoticon.MediaFiles
import com.google.api.client.http.FileContent
import com.google.api.services.drive.model.File as DriveFile
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DriveBackup(val drive: Drive, val notifications: ChatSession?, val service: Service) {
    /**
     * A single worker thread, so submitted tasks run one at a time in the order they were
     * submitted.
     */
    val executor: Executor = Executors.newSingleThreadExecutor()
    /**
     * updateNotification reads this each time it is called, so callers set the text first and then
     * post the notification.
     */
    var statusMessage = "Backup initiated for Google Drive"
    /** The executor the backup services submit the blocking Drive calls to. */
    val mExecutor: Executor get() = executor
    /**
     * Null until createBackupFolder finds or creates the folder. After that, every call reuses it
     * without querying Drive.
     */
    var folderId: String? = null

    /**
     * Finds the app's backup folder on Drive, or creates it, and keeps its id for uploadFile.
     */
    @Throws(IOException::class)
    fun createBackupFolder(): String {
        folderId?.let { return it }
        val name = MediaFiles.getAppName()
        // Single quotes in the name are escaped so that a name such as it's cannot end the query's
        // string literal. Trashed folders never match.
        val found = drive.files().list()
            .setQ("mimeType = '$FOLDER_MIME' and name = '${name.replace("'", "\\'")}' and trashed = false")
            .setSpaces("drive").setFields("files(id, name)").execute().files
        // If several folders share the name, the first one returned is used. A null or empty
        // result creates a new folder.
        val id = if (found != null && found.isNotEmpty()) found[0].id else {
            val folder = DriveFile().setName(name).setMimeType(FOLDER_MIME)
            // setFields("id") limits the response to the id, which is all that gets cached.
            drive.files().create(folder).setFields("id").execute().id
        }
        folderId = id
        return id
    }

    /** The stored backup with the file's name, newest first, or null. */
    @Throws(IOException::class)
    fun findBackup(name: String): DriveFile? {
        // Resolving the folder can itself create it, so a first search on an empty Drive yields a
        // new folder and a null result.
        val parent = createBackupFolder()
        // Sorting by modifiedTime descending makes files[0] the most recently changed copy when
        // several files share the name.
        val files = drive.files().list()
            .setQ("'$parent' in parents and name = '${name.replace("'", "\\'")}' and trashed = false")
            .setOrderBy("modifiedTime desc").setSpaces("drive").setFields("files(id, name, size)")
            .execute().files
        return if (files != null && files.isNotEmpty()) files[0] else null
    }

    /**
     * Uploads the backup zip into the backup folder, replacing the content of an earlier backup
     * of the same name. Progress goes to the notification through UploadProgressListener.
     */
    @Throws(IOException::class)
    fun uploadFile(file: File): String {
        val content = FileContent("application/zip", file)
        // The lookup decides between replacing the content of an existing file and creating a new
        // one.
        val existing = findBackup(file.name)
        val request = if (existing != null) {
            // update keeps the existing file id and its parent folder. Only the name metadata and
            // the content are sent.
            drive.files().update(existing.id, DriveFile().setName(file.name), content)
        } else {
            // A new file is parented to the backup folder, so that findBackup's parent query finds
            // it next time.
            drive.files().create(DriveFile().setName(file.name).setParents(listOf(createBackupFolder())), content)
        }
        // The listener must be attached before execute, because the progress callbacks fire during
        // execute.
        request.mediaHttpUploader.setProgressListener(UploadProgressListener(this))
        // Returns the id of the created or updated Drive file.
        return request.setFields("id").execute().id
    }

    /**
     * Downloads the latest backup into the local zip the restore reads. With no backup on Drive
     * the notification says so.
     */
    @Throws(IOException::class)
    fun downloadBackup() {
        val name = MediaFiles.getBackupFileName()
        val remote = findBackup(name)
        // With no remote backup, the notification shows the message at progress 0.
        // stopForeground(false) then leaves foreground state but keeps that notification visible.
        if (remote == null) {
            statusMessage = "There is no backup on Google Drive"
            updateNotification(133, 0, false, 5)
            service.stopForeground(false)
            return
        }
        // The download overwrites the local zip at the path MediaFiles gives for the backup name.
        val target = MediaFiles.getMediaFile("media_type_zip", name)
        val request = drive.files().get(remote.id)
        request.mediaHttpDownloader.setProgressListener(DownloadProgressListener(this))
        // use closes the stream even when the download throws, and the whole body is written into
        // the file.
        FileOutputStream(target).use { request.executeMediaAndDownloadTo(it) }
    }

    /**
     * Each call restarts the foreground state with the given id, which replaces the notification
     * shown under that id. notifications must be non-null, or the !! throws NullPointerException.
     */
    fun updateNotification(id: Int, progress: Int, isPending: Boolean, serviceName: Int) {
        val myIntent = Intent(WITHU.instance, MainActivity::class.java)

        // NEW_TASK is required because the intent is built from the application instance rather
        // than an activity. REORDER_TO_FRONT brings an existing MainActivity forward.
        myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

        service.startForeground(id, notifications!!.buildNotification(statusMessage, null, myIntent, serviceName, progress, isPending))
    }

    class UploadProgressListener(val backup: DriveBackup) : MediaHttpUploaderProgressListener {
        @Throws(IOException::class)
        override fun progressChanged(uploader: MediaHttpUploader) {
            // progress is a fraction from 0.0 to 1.0, so 0.427 becomes 42. toInt truncates toward
            // zero.
            val progress = (uploader.progress * 100).toInt()
            // For every state, isPending is true while the reported fraction is still 0 or below.
            when(uploader.uploadState) {
                MediaHttpUploader.UploadState.INITIATION_STARTED,
                MediaHttpUploader.UploadState.INITIATION_COMPLETE -> {
                    backup.statusMessage = "Initiating backups.."
                    backup.updateNotification(132, progress, uploader.progress <= 0, 4)
                }
                MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS -> {
                    backup.statusMessage = "Uploading Backups.. ${progress}%"
                    backup.updateNotification(132, progress, uploader.progress <= 0, 4)
                }
                MediaHttpUploader.UploadState.MEDIA_COMPLETE -> {
                    backup.statusMessage = "Google Drive Backup Completed!"
                    backup.updateNotification(132, progress, uploader.progress <= 0, 4)
                    // Leaving the foreground with false keeps the "Completed" notification on
                    // screen.
                    backup.service.stopForeground(false)
                }
                MediaHttpUploader.UploadState.NOT_STARTED -> {
                    backup.statusMessage = "Upload Not Started!"
                    backup.updateNotification(132, progress, uploader.progress <= 0, 4)
                }
            }
        }
    }

    class DownloadProgressListener(val backup: DriveBackup) : MediaHttpDownloaderProgressListener {
        override fun progressChanged(downloader: MediaHttpDownloader) {
            // Same scaling as the upload listener, for example 0.999 becomes 99.
            val progress = (downloader.progress * 100).toInt()
            when (downloader.downloadState) {
                MediaHttpDownloader.DownloadState.MEDIA_IN_PROGRESS -> {
                    backup.statusMessage = "Downloading Backups.. ${progress}%"
                    backup.updateNotification(133, progress, downloader.progress <= 0, 5)
                }
                MediaHttpDownloader.DownloadState.MEDIA_COMPLETE -> {
                    backup.statusMessage = "Backup downloaded successfully from Google Drive."
                    val intent = Intent().apply {
                        action = "com.example.withu.restore"
                    }
                    // The restore event is posted before the final notification update, once the
                    // file has been fully written.
                    EventPoster.post(intent, EventBus.getDefault())
                    backup.updateNotification(133, progress, downloader.progress <= 0, 5)
                    backup.service.stopForeground(false)
                }
                MediaHttpDownloader.DownloadState.NOT_STARTED -> {
                    backup.statusMessage = "Download Not Started!"
                    backup.updateNotification(133, progress, downloader.progress <= 0, 5)
                }
            }
        }
    }

    companion object {
        /**
         * The MIME type Drive gives to folders. It is used both to search for the folder and to
         * create it.
         */
        const val FOLDER_MIME = "application/vnd.google-apps.folder"
    }
}
