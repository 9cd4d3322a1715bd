/*
 * Runs a foreground service that works through the download records stored in DataStore one at a
 * time, keeping an "n of m" notification current. The queue lives in the companion object, so
 * isQueued and other callers see the list the service fills from the store; startDownload takes
 * its last entry. An entry is fetched by Firebase Storage getFile or by a request submitted to the
 * downloader library's background pool, into a path checked to lie under its folder. handleSuccess
 * and handleFailure end in broadcastStatus, which posts an EventBus event, deletes the record and
 * starts the next, until the store is empty and the service stops.
 */
package com.alravio.withu.services

import android.app.Service
import android.content.Intent
import android.os.Environment
import android.os.IBinder
import android.webkit.URLUtil
import handlers.CallbackConfig
import app.handlers.CallbackDispatcher
import app.executor.AppExecutors
import app.executor.DefaultExecutors
import com.downloader.Status
import com.downloader.internal.DownloadRequestQueue
import com.downloader.request.DownloadRequest
import com.downloader.request.DownloadRequestBuilder
import task.PriorityRunnable
import app.listeners.DownloadCancelListener
import app.listeners.DownloadFailureListener
import listeners.DownloadProgressListener
import listeners.DownloadStatusListener
import app.listeners.MultiSuccessListener
import app.notify.ChatSession
import app.store.DataStore
import app.ui.AppPrefs
import app.emoticon.MediaFiles
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.alravio.withu.R
import com.alravio.withu.application.WITHU
import com.alravio.withu.model.Download
import com.alravio.withu.model.EventIntent
import com.alravio.withu.ui.activities.ChatActivity
import network.NetworkMonitor
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

class Downloader : Service() {

    /**
     * Set per item in startDownload; Storage downloads write into it, library requests use it as
     * their directory, and handleSuccess reads it for wallpaper paths.
     */
    var destinationFile: File? = null
    var currentUser: FirebaseUser? = null
    var dbHelper: DataStore? = null
    /**
     * Reused for every EventBus post and created only in onCreate when a user is signed in, so
     * broadcastStatus and the wallpaper setters need that to have happened; extras put earlier
     * stay on it.
     */
    var intent: Intent? = null
    var notificationBuilder: ChatSession? = null
    var statusText: String? = null
    var progressValue: Double = 0.0
    /**
     * Starting at 1, the first notification reads "0 of 1" until startQueue sets the real size.
     */
    var totalCount: Int = 1
    var completedCount: Int = 0

    override fun onCreate() {
        super.onCreate()
        statusText = getString(R.string.process_download)
        currentUser = FirebaseAuth.getInstance().currentUser
        dbHelper = DataStore.getInstance()
        notificationBuilder = ChatSession()
        // The notification goes up before the user check; with no signed-in user it is removed and
        // the service stops without loading the queue.
        showNotification(0, true)
        if (currentUser != null) {
            queue = dbHelper!!.allDownloads
            intent = Intent()
            startQueue()
        } else {
            stopForeground(true)
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        showNotification(-1, true)
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    fun broadcastStatus(key: String, response: String, message: String) {
        intent!!.action = "com.example.withu.download_complete"
        intent!!.putExtra("key", key)
        intent!!.putExtra("download_response", response)
        intent!!.putExtra("download_message", message)
        org.greenrobot.eventbus.EventBus.getDefault().post(EventIntent(intent))
        // Only these two responses remove the record from DataStore and the in-memory queue and
        // move on. startDownload runs before showNotification, so the count shown already covers
        // the next item.
        if (response == "download_failed" || response == "download_completed") {
            val index = indexOfKey(key, queue)
            if (index != -1) {
                val download = queue[index]
                if (MediaFiles.isValidString(download.key)) {
                    dbHelper!!.deleteDownload(download.key)
                }
                queue.removeAt(index)
                startDownload()
            }
        }
        // statusText is reset only in startQueue, so later notifications in this run keep the
        // failure text.
        if (response == "download_failed") {
            statusText = "Download Failed, Retry?"
            showNotification(-1, false)
        } else {
            showNotification(0, false)
        }
    }

    fun reloadQueue() {
        queue = dbHelper!!.allDownloads
        // startQueue is called only on a non-empty list, so it and reloadQueue can't call each
        // other endlessly.
        if (queue.isNotEmpty()) startQueue() else {
            stopForeground(true)
            stopSelf()
        }
    }

    fun showNotification(progress: Int, isIndeterminate: Boolean) {
        val notificationIntent = Intent(WITHU.getInstance(), ChatActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        // Example: with 2 completed of 5 the title is the status text followed by "  2 of 5".
        val notification = notificationBuilder!!.buildNotification(
            String.format(
                Locale.getDefault(), "%s  %d of %d", statusText,
                completedCount, totalCount
            ), null, notificationIntent, 3, progress, isIndeterminate
        )
        startForeground(125, notification)
    }

    fun startQueue() {
        if (queue.isNotEmpty()) {
            statusText = getString(R.string.downloading)
            // totalCount is fixed to the list size here, so completedCount starts at 0;
            // startDownload recomputes it as items leave, e.g. 5 total with 3 left gives 2.
            totalCount = queue.size
            completedCount = totalCount - queue.size
            startDownload()
        } else reloadQueue()
    }

    fun startDownload() {
        if (queue.isNotEmpty()) {
            completedCount = totalCount - queue.size
            val download = queue[queue.size - 1]!!
            // Without a user, a connection or an http/https url the item fails at once; that
            // failure re-enters startDownload through broadcastStatus, so a run of such items
            // nests one call per item.
            if (currentUser != null && NetworkMonitor.getInstance().isConnected && URLUtil.isNetworkUrl(download.url)) {
                var file: File? = null
                destinationFile = null
                if (download.type.equals("media_type_download", true) //Downloads & Wallpapers
                    || download.type.equals("media_type_chat_wallpaper", true)
                    || download.type.equals("media_type_home_wallpaper", true)
                ) {
                    val fileName = download.name
                    if (Environment.getExternalStorageState().equals("mounted", true)) {
                        val context = WITHU.getInstance()
                        val directoryType = Environment.DIRECTORY_DOWNLOADS
                        val absolutePath = if (directoryType != null && directoryType != "") {
                            context.getExternalFilesDir(directoryType)!!.absolutePath
                        } else {
                            context.getExternalFilesDir(null)!!.absolutePath
                        }
                        val separator = File.separator
                        // strip the app-specific part to get the shared storage folder
                        val folder = File(
                            absolutePath.replace("Android/data/com.example.withu" + separator + "files" + separator, "")
                        )
                        // Example: ".../Android/data/com.example.withu/files/Download" becomes
                        // ".../Download". If the folder can't be made, file stays null and the
                        // item fails below.
                        if (folder.exists() || folder.mkdirs()) {
                            val candidate = File(folder.path + separator + fileName)
                            // A name resolving outside the folder, such as one with "../" parts,
                            // fails the item.
                            if (!isWithin(folder, candidate)) {
                                handleFailure(download, "")
                                return
                            }
                            file = candidate
                        }
                    }
                } else file = MediaFiles.getMediaFile(download.type, download.name)
                destinationFile = file
                if (destinationFile == null) {
                    handleFailure(download, "")
                    return
                }
                val storageReference = MediaFiles.getStorageReferenceFromUrl(download.url)
                if (storageReference != null) {
                    // Used when MediaFiles turns the url into a Storage reference; the listeners
                    // get this service and the record.
                    storageReference.getFile(destinationFile!!).addOnSuccessListener(
                        MultiSuccessListener(this, download, 0)).addOnFailureListener(
                        DownloadFailureListener(this, download)).addOnCanceledListener(
                        DownloadCancelListener(this, download)).addOnProgressListener(
                        DownloadProgressListener(this, download, 0))
                } else {
                    // Here destinationFile acts as the directory and download.name as the file
                    // inside it, checked the same way.
                    if (!isWithin(destinationFile!!, File(destinationFile, download.name))) {
                        handleFailure(download, "")
                        return
                    }
                    val requestBuilder = DownloadRequestBuilder(download.url, destinationFile!!.absolutePath, download.name)
                    val request = DownloadRequest(requestBuilder)
                    request.onStartOrResumeListener = CallbackConfig.DEFAULT_LISTENER
                    request.onPauseListener = CallbackConfig.DEFAULT_LISTENER
                    request.onProgressListener = CallbackDispatcher(this, 14)
                    request.onDownloadListener = DownloadStatusListener(this, download)
                    // the request id is the hash of the MD5 hex of url, directory and file name
                    val separator = File.separator
                    val uniqueKey = request.url + separator + request.dirPath + separator + request.fileName
                    val digest = try {
                        MessageDigest.getInstance("MD5").digest(uniqueKey.toByteArray(charset("UTF-8")))
                    } catch (e: NoSuchAlgorithmException) {
                        throw RuntimeException("NoSuchAlgorithmException", e)
                    } catch (e: UnsupportedEncodingException) {
                        throw RuntimeException("UnsupportedEncodingException", e)
                    }
                    val hex = StringBuilder(digest.size * 2)
                    for (value in digest) {
                        // Masking turns a signed byte into 0..255, so -1 gives "ff"; values under
                        // 16 get a leading 0, so 10 gives "0a" and each byte yields exactly two
                        // characters.
                        val unsigned = value.toInt() and 0xff
                        if (unsigned < 16) {
                            hex.append("0")
                        }
                        hex.append(Integer.toHexString(unsigned))
                    }
                    // The same url, directory and name always give the same id, and so the same
                    // key in currentRequestMap.
                    request.downloadId = hex.toString().hashCode()
                    val requestQueue = DownloadRequestQueue.getInstance()
                    requestQueue.currentRequestMap.put(request.downloadId, request)
                    request.status = Status.QUEUED
                    request.sequenceNumber = requestQueue.sequenceGenerator.incrementAndGet()
                    // The cast needs AppExecutors to hold a DefaultExecutors; otherwise it throws
                    // ClassCastException.
                    request.future = (AppExecutors.getInstance().executors as DefaultExecutors).backgroundPool.submit(PriorityRunnable(request))
                }
            } else {
                val message = getString(R.string.download_connection_failed_message)
                handleFailure(download, message)
            }
        } else reloadQueue()
    }

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved first. With base /a/b,
     * /a/b/c passes while /a/bc and /a/b itself fail; an IOException counts as outside.
     */
    private fun isWithin(base: File, target: File): Boolean {
        return try {
            val basePath = base.canonicalPath
            target.canonicalPath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Wallpaper types store and announce the downloaded path before completion is broadcast.
     */
    fun handleSuccess(download: Download) {
        if (download.type.equals("media_type_chat_wallpaper", true)) {
            if (MediaFiles.isValidString(destinationFile!!.absolutePath)) setChatWallpaper(destinationFile!!.absolutePath)
        } else if (download.type.equals("media_type_home_wallpaper", true)) {
            if (MediaFiles.isValidString(destinationFile!!.absolutePath)) setHomeWallpaper(destinationFile!!.absolutePath)
        }
        broadcastStatus(download.key, "download_completed", "")
    }

    /**
     * A failed wallpaper posts an empty default_wallpaper event; the stored preference stays as it
     * was.
     */
    fun handleFailure(download: Download, message: String) {
        if (download.type.equals("media_type_chat_wallpaper", true)) setChatWallpaper("")
        else if (download.type.equals("media_type_home_wallpaper", true)) setHomeWallpaper("")
        broadcastStatus(download.key, "download_failed", message)
    }

    /**
     * Only an existing file is saved to the preference and posted; a path that passes
     * isValidString but names no file does nothing.
     */
    fun setChatWallpaper(path: String) {
        if (MediaFiles.isValidString(path)) {
            val file = File(path)
            if (file.exists()) {
                AppPrefs.putStringPref("chat_wallpaper", file.absolutePath)
                intent!!.action = "com.example.withu.chat.wallpaper"
                intent!!.putExtra("default_wallpaper", file.absolutePath)
                org.greenrobot.eventbus.EventBus.getDefault().post(EventIntent(intent))
            }
        } else {
            intent!!.action = "com.example.withu.chat.wallpaper"
            intent!!.putExtra("default_wallpaper", "")
            org.greenrobot.eventbus.EventBus.getDefault().post(EventIntent(intent))
        }
    }

    /**
     * Same rules as setChatWallpaper, with the home_wallpaper preference and action.
     */
    fun setHomeWallpaper(path: String) {
        if (MediaFiles.isValidString(path)) {
            val file = File(path)
            if (file.exists()) {
                AppPrefs.putStringPref("home_wallpaper", file.absolutePath)
                intent!!.action = "com.example.withu.home.wallpaper"
                intent!!.putExtra("default_wallpaper", file.absolutePath)
                org.greenrobot.eventbus.EventBus.getDefault().post(EventIntent(intent))
            }
        } else {
            intent!!.action = "com.example.withu.home.wallpaper"
            intent!!.putExtra("default_wallpaper", "")
            org.greenrobot.eventbus.EventBus.getDefault().post(EventIntent(intent))
        }
    }

    companion object {

        /** Java callers reach these helpers as Downloader.utils too. */
        @JvmField
        val utils = this

        /** The download of this key is queued or running (the name some callers use for isQueued). */
        fun isDownloading(key: String?): Boolean = isQueued(key)

        /**
         * Gives the same answer as isQueued, so a key still in the queue or store counts here too.
         */
        fun isDownloaded(key: String?): Boolean = isQueued(key)

        /**
         * Shared by every Downloader and the static helpers; onCreate and reloadQueue replace the
         * whole list from DataStore.
         */
        var queue: MutableList<Download> = ArrayList()

        /**
         * True when the key is in the in-memory queue or DataStore's list, which is read on every
         * call; a key rejected by isValidString gives false.
         */
        fun isQueued(key: String?): Boolean {
            var queued = false
            if (MediaFiles.isValidString(key) && queue.isNotEmpty()) {
                queued = indexOfKey(key!!, queue) != -1
            }
            val dbQueue = DataStore.getInstance().allDownloads
            if (MediaFiles.isValidString(key) && dbQueue.isNotEmpty()) {
                if (indexOfKey(key!!, dbQueue) != -1) return true
            }
            return queued

        }

        /**
         * Keys are compared after trimming characters up to space at both ends, so " abc\n"
         * matches "abc"; returns the first match, or -1 for a rejected key or a null or empty
         * list.
         */
        fun indexOfKey(key: String, keyQueue: List<Download>?): Int {
            if (MediaFiles.isValidString(key) && keyQueue != null && keyQueue.isNotEmpty()) {
                for (i in keyQueue.indices) {
                    val download = keyQueue[i]
                    if (download.key.trim { it <= ' ' } == key.trim { it <= ' ' }) return i
                }
            }
            return -1
        }
    }
}
