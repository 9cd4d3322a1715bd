/*
 * Works through a queue of pending content items one at a time, sending each to the partner either
 * as a direct notification or after a Firebase Storage upload. doWork reads the user's position
 * and couple key from prefs, loads the queue and sets the storage root before processNextUpload
 * takes the last queued item. In this class an item leaves the queue only through a terminal
 * broadcastProgress or failUpload, which update the store, remove it and call processNextUpload
 * again. When the queue runs dry, reloadUploads re-reads the store. uploadTaskId, currentTask,
 * textChunks and isFirstChunk hold the state of the one item in flight.
 */
package com.alravio.withu.workers

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.work.callbacks.UploadCompleteListener
import app.work.callbacks.UploadFailureListener
import app.work.callbacks.UploadProgressListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.alravio.withu.model.Content
import com.alravio.withu.model.EventIntent
import app.adapters2.DelegatingCallback
import helpers.IdGenerator
import handlers.CompressionHandler
import android.net.Uri
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import app.emoticon.ImageCompressor
import app.emoticon.JsonUtils
import app.emoticon.MediaFiles
import app.listeners.DownloadUrlContinuation
import app.listeners.FailureHandlerListener
import app.listeners.MediaUrlContinuation
import app.listeners.ProgressListener
import listeners.StreamCompleteListener
import app.listeners.UploadSuccessListener
import network.NetworkMonitor
import app.notify.PartnerNotifier
import org.apache.commons.io.FileUtils
import org.greenrobot.eventbus.EventBus
import app.ui.AppPrefs
import runnables.ChunkSendRunnable
import app.store.DataStore
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlin.math.ceil

/**
 * doWork returns once the first item has been started; uploads then go on as Firebase tasks whose
 * listeners receive this instance.
 */
class UploadWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    /**
     * Parts of a long text still to send, in order; processNextUpload fills it and sendNextChunk
     * takes from the front.
     */
    var textChunks: MutableList<String> = ArrayList()
    var coupleKey: String? = null
    /**
     * True until the first part of a chunked text goes out; only that part is sent without
     * _append_event.
     */
    var isFirstChunk: Boolean = false
    /**
     * Holds only the most recent storage task; each new upload overwrites it.
     */
    var currentTask: UploadTask? = null
    @JvmField var currentUser: FirebaseUser? = null
    @JvmField var thumbnailStream: InputStream? = null
    var storageRoot: StorageReference? = null
    @JvmField var videoStream: InputStream? = null
    @JvmField var dbHelper: DataStore? = null
    @JvmField var dataSender: PartnerNotifier? = null
    /**
     * Key of the item in flight. broadcastProgress and failUpload find the queued item through
     * this field, so it must be set before either runs.
     */
    var uploadTaskId: String? = null
    /**
     * 1 selects the uo_ field names in every sent map and any other value the ut_ names; doWork
     * replaces this default with the myPosition pref.
     */
    @JvmField var userPosition: Int = 1
    /**
     * A single Intent reused for every progress event; each broadcastProgress call overwrites its
     * action and extras before posting.
     */
    var progressIntent: Intent = Intent()

    /**
     * The prefs reads, store load and queue start all sit inside the try, so an exception there or
     * in the first synchronous steps gives failure. Success only means the first item was started,
     * not that any upload finished.
     */
    override fun doWork(): ListenableWorker.Result {
        dataSender = PartnerNotifier()
        currentUser = FirebaseAuth.getInstance().currentUser
        dbHelper = DataStore.getInstance()
        return try {
            userPosition = AppPrefs.getIntPref("myPosition")
            coupleKey = AppPrefs.getStringPrefOrNull("coupleRoomKey")
            // An absent list from the store is treated as an empty queue.
            pendingUploads = dbHelper!!.pendingContent ?: ArrayList()
            initUploadRefs()
            ListenableWorker.Result.success()
        } catch (e: Exception) {
            ListenableWorker.Result.failure()
        }
    }

    /**
     * Picks the newest entry: with [A, B, C] queued, C goes first, then B once C has left the
     * queue. The method never removes the item itself; it leaves that to a terminal broadcast,
     * failUpload, or the callbacks handed to a task, a compressor or a delayed part send.
     */
    fun processNextUpload() {
        if (pendingUploads.isNotEmpty()) {
            pendingUploads.size
            val cItem = pendingUploads[pendingUploads.size - 1]
            uploadTaskId = cItem.key
            // With no signed-in user or no connection the item is marked failed and removed, and
            // the broadcast goes straight on to the next item, so while offline every queued item
            // fails in turn through nested calls.
            if (currentUser == null || !NetworkMonitor.getInstance().isConnected()) {
                broadcastProgress("upload_failed", -1)
                return
            }
            when (cItem.cType) {
                // image
                1 -> {
                    if (!MediaFiles.isValidString(coupleKey)) {
                        broadcastProgress("upload_failed", -1)
                        return
                    }
                    try {
                        // a GIF carrying the GIF marker is sent as it is, without a file upload
                        if (cItem.content != null && cItem.content.endsWith(
                                ".gif"
                            ) && cItem.sub_content == "GIF_#0?89~3_1~23^0?4#"
                        ) {
                            // The item's content is sent as the image value itself, so this path
                            // needs neither storageRoot nor a file on disk.
                            broadcastProgress("upload_progress", 0)
                            val data = HashMap<String, Any>()
                            if (userPosition == 1) {
                                data["uo_image"] = cItem.content
                            } else {
                                data["ut_image"] = cItem.content
                            }
                            data["sContent"] = "GIF_#0?89~3_1~23^0?4#"
                            // Any non-zero destroySeconds, negative ones included, is sent here,
                            // whereas sendPartnerData only sends values above zero.
                            if (cItem.destroySeconds != 0L) {
                                data["delete_time"] = cItem.destroySeconds
                            }
                            if (cItem.redirectKey != null) {
                                data["redirect_key"] = cItem.redirectKey
                            }
                            data["status"] = "sent"
                            data["time"] = FieldValue.serverTimestamp()
                            try {
                                data["key"] = cItem.key
                                dataSender?.sendPartnerNotification(
                                    JsonUtils.toJson(
                                        data
                                    )
                                )
                                broadcastProgress("upload_completed", -1)
                                return
                            } catch (e: Exception) {
                                broadcastProgress("upload_failed", -1)
                                return
                            }
                        }
                        // Any other image must exist as a local file; a missing one is dropped
                        // through failUpload with no event posted.
                        val sourceFile2 = File(cItem.content)
                        if (sourceFile2.exists()) {
                            var name: String
                            if (FileUtils.filename(sourceFile2.absolutePath).endsWith(".gif")) {
                                // A GIF file keeps its bytes untouched. Its name gets the GIF
                                // prefix and marker, and the whole file is read into memory for
                                // uploadImageBytes.
                                name = "GIF_GIF_#0?89~3_1~23^0?4#_" + FileUtils.filename(
                                    sourceFile2.absolutePath
                                )
                                var bytes: ByteArray? = null
                                if (sourceFile2.exists()) {
                                    try {
                                        // The buffer size is the file length cast to Int. Any read
                                        // error leaves bytes null, which uploadImageBytes turns
                                        // into an upload_failed broadcast.
                                        val size = sourceFile2.length().toInt()
                                        bytes = ByteArray(size)
                                        try {
                                            val buf =
                                                BufferedInputStream(FileInputStream(sourceFile2))
                                            buf.read(bytes, 0, size)
                                            buf.close()
                                        } catch (e2: FileNotFoundException) {
                                            e2.printStackTrace()
                                            bytes = null
                                        } catch (e3: IOException) {
                                            e3.printStackTrace()
                                            bytes = null
                                        }
                                    } catch (e4: Exception) {
                                        bytes = null
                                    }
                                }
                                uploadImageBytes(sourceFile2, bytes, name, cItem)
                            } else {
                                // Other images go to ImageCompressor with the storage name and the
                                // item. This method does nothing more for them, so the item stays
                                // queued until something ends it.
                                name =
                                    "IMG_" + cItem.key + "_" + FileUtils.filename(sourceFile2.absolutePath)
                                ImageCompressor(
                                    sourceFile2.absolutePath,
                                    name,
                                    DelegatingCallback(this, name, cItem, 6)
                                )
                            }
                        } else {
                            failUpload(cItem)
                        }
                    } catch (e22: Throwable) {
                        e22.printStackTrace()
                        broadcastProgress("upload_failed", -1)
                    }
                }
                // text
                0 -> {
                    // As with the other types, a missing couple key marks the item failed.
                    if (!MediaFiles.isValidString(coupleKey)) {
                        broadcastProgress("upload_failed", -1)
                        return
                    }
                    // upload_content is not a terminal status; it only posts an event and leaves
                    // the queue unchanged.
                    broadcastProgress("upload_content", 0)
                    // Empty content likewise marks the item failed.
                    if (MediaFiles.isValidString(cItem.content)) {
                        val contentLength = cItem.content.length
                        // A text of exactly 1024 characters still goes as one message, because
                        // only lengths above 1024 are split.
                        if (contentLength > 1024) {
                            // long texts are sent in parts of at most 1024 characters
                            val chunks = ceil(contentLength.toDouble() / 1024.0).toInt()
                            textChunks = ArrayList<String>()
                            var i = 1
                            isFirstChunk = true
                            if (i <= chunks) {
                                while (true) {
                                    val next = i + 1
                                    val orgString =
                                        if (cItem.content.length > 1024) cItem.content.substring(
                                            0, 1024
                                        ) else cItem.content
                                    textChunks.add(orgString)
                                    if (cItem.content.length > 1024) {
                                        // cItem.content is cut down in place after each part.
                                        // After the loop the item holds only its last part (452
                                        // characters in the example), and that shortened item is
                                        // what later reaches the store.
                                        cItem.content = cItem.content.substring(1024)
                                    }
                                    if (i == chunks) {
                                        break
                                    }
                                    i = next
                                }
                            }
                            // Only the first part goes out now; the item stays queued until its
                            // last part is sent.
                            sendNextChunk(cItem)
                            return
                        }
                        val contentData = HashMap<String, Any>()
                        if (userPosition == 1) {
                            contentData["uo_text"] = cItem.content
                        } else {
                            contentData["ut_text"] = cItem.content
                        }
                        // A short text goes out as one message and completes the item at once.
                        sendContent(cItem, contentData)
                    } else {
                        broadcastProgress("upload_failed", -1)
                    }
                }
                // video: the thumbnail goes first, the video itself follows
                2 -> {
                    if (!MediaFiles.isValidString(coupleKey)) {
                        broadcastProgress("upload_failed", -1)
                        return
                    }
                    var sourceFile3: File
                    broadcastProgress("upload_progress", 0)
                    // Falls back to a generated thumbnail path when the stored one is empty or its
                    // file is gone. The new path is written into cItem.thumbnail, so the name
                    // below and any later step use it.
                    if (MediaFiles.isValidString(cItem.thumbnail)) {
                        var thumb: InputStream?
                        sourceFile3 = File(cItem.thumbnail)
                        if (!sourceFile3.exists()) {
                            val thumbPath = IdGenerator.thumbnailName(cItem.content)
                            cItem.thumbnail = thumbPath
                            thumb = MediaFiles.openPathStream(thumbPath)
                        } else {
                            thumb = MediaFiles.openFileStream(sourceFile3)
                        }
                        thumbnailStream = thumb
                    } else {
                        val thumbPath = IdGenerator.thumbnailName(cItem.content)
                        cItem.thumbnail = thumbPath
                        thumbnailStream = MediaFiles.openPathStream(thumbPath)
                    }
                    // Rebuilt from cItem.thumbnail so that, whichever branch ran above, the upload
                    // is named after the file that was actually opened.
                    sourceFile3 = File(cItem.thumbnail)
                    val fullPath =
                        "VID_THUMB_" + cItem.key + "_" + FileUtils.filename(sourceFile3.absolutePath)
                    // storageRoot must already have been set by initUploadRefs.
                    val thumbRef = storageRoot!!.child("videos/thumb/$fullPath")
                    if (thumbnailStream != null) {
                        thumbnailStream?.let {
                            currentTask = thumbRef.putStream(it)
                        }
                        // The thumbnail task's continuation and completion listener take over from
                        // here; this method returns without touching the video.
                        currentTask!!.continueWithTask(
                            DelegatingCallback(
                                this, cItem, thumbRef, 7
                            ) as Continuation<UploadTask.TaskSnapshot, Task<Uri>>
                        )
                            .addOnCompleteListener(
                                UploadCompleteListener(
                                    this@UploadWorker, cItem, 1
                                ) as OnCompleteListener<Uri>
                            )
                        return
                    }
                    // With no openable thumbnail, the video is uploaded directly with an empty
                    // thumbnail URL.
                    uploadVideo(cItem, "")
                }
                // audio
                3 -> {
                    if (!MediaFiles.isValidString(coupleKey)) {
                        broadcastProgress("upload_failed", -1)
                        return
                    }
                    try {
                        broadcastProgress("upload_progress", 0)
                        val sourceFile4 = File(cItem.content)
                        var smallStream: InputStream? = null
                        if (sourceFile4.exists()) {
                            smallStream = MediaFiles.openFileStream(sourceFile4)
                            if (smallStream != null) {
                                // Audio is stored under audios/ by bare file name, with no item
                                // key, unlike images, videos and thumbnails. Two items with the
                                // same file name therefore map to the same storage path.
                                val storageRef = storageRoot!!.child(
                                    "audios/${
                                        FileUtils.filename(
                                            sourceFile4.absolutePath
                                        )
                                    }"
                                )
                                currentTask = storageRef.putStream(smallStream)
                                currentTask!!.continueWithTask(
                                    DownloadUrlContinuation(
                                        storageRef, 2
                                    ) as Continuation<UploadTask.TaskSnapshot, Task<Uri>>
                                ).addOnCompleteListener(
                                    StreamCompleteListener(
                                        smallStream, this, cItem, 3
                                    )
                                )
                                // Progress and failure listeners attach to the upload task itself,
                                // not to the URL continuation.
                                currentTask!!.addOnProgressListener(
                                    UploadProgressListener(
                                        sourceFile4, this, 1
                                    )
                                ).addOnFailureListener(UploadFailureListener(this, 1))
                            } else {
                                failUpload(cItem)
                            }
                        } else {
                            failUpload(cItem)
                        }
                    } catch (e24: Throwable) {
                        e24.printStackTrace()
                        broadcastProgress("upload_failed", -1)
                    }
                }
                // image that goes through the compressor
                8 -> {
                    // Unlike the other types, this one checks no couple key, and
                    // CompressionHandler receives only the name, not the item.
                    try {
                        broadcastProgress("upload_progress", 0)
                        val imageFile = File(cItem.content)
                        if (imageFile.exists()) {
                            val name =
                                "IMG_" + cItem.key + "_" + FileUtils.filename(imageFile.absolutePath)
                            ImageCompressor(
                                imageFile.absolutePath,
                                name,
                                CompressionHandler(this, name, 14)
                            )
                        } else {
                            failUpload(cItem)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        broadcastProgress("upload_failed", -1)
                    }
                }
                // sticker
                17 -> {
                    if (!MediaFiles.isValidString(coupleKey)) {
                        broadcastProgress("upload_failed", -1)
                        return
                    }
                    // A sticker sends its content value directly with no upload and completes
                    // right after the notification. Like the marker GIF path, it includes any
                    // non-zero destroySeconds.
                    broadcastProgress("upload_content", 0)
                    val data = HashMap<String, Any>()
                    if (userPosition == 1) {
                        data["uo_sticker"] = cItem.content
                    } else {
                        data["ut_sticker"] = cItem.content
                    }
                    if (cItem.destroySeconds != 0L) {
                        data["delete_time"] = cItem.destroySeconds
                    }
                    if (cItem.redirectKey != null) {
                        data["redirect_key"] = cItem.redirectKey
                    }
                    data["status"] = "sent"
                    data["time"] = FieldValue.serverTimestamp()
                    data["key"] = cItem.key
                    dataSender?.sendPartnerNotification(
                        JsonUtils.toJson(
                            data
                        )
                    )
                    broadcastProgress("upload_completed", -1)
                }
                // document
                14 -> {
                    if (!MediaFiles.isValidString(coupleKey)) {
                        broadcastProgress("upload_failed", -1)
                        return
                    }
                    var prepareSourceStream: InputStream? = null
                    try {
                        broadcastProgress("upload_progress", 0)
                        val sourceFile5 = File(cItem.content)
                        if (sourceFile5.exists()) {
                            val key = FileUtils.filename(sourceFile5.absolutePath)
                            prepareSourceStream = MediaFiles.openFileStream(sourceFile5)
                            // The file is first copied to the sent-documents media location. If
                            // MediaFiles gives no target, the copy is skipped and the upload still
                            // goes ahead; a copy that throws drops the item instead.
                            val cacheTarget: File? =
                                MediaFiles.getMediaFile("media_type_document_sent", key)
                            if (cacheTarget != null) {
                                try {
                                    MediaFiles.copyFileChannel(sourceFile5, cacheTarget)
                                } catch (e3: IOException) {
                                    failUpload(cItem)
                                    return
                                }
                            }
                            if (prepareSourceStream != null) {
                                // Documents are stored under documents/ by bare file name.
                                val storageRef2 = storageRoot!!.child("documents/$key")
                                currentTask = storageRef2.putStream(prepareSourceStream)
                                currentTask!!.continueWithTask(
                                    MediaUrlContinuation(
                                        storageRef2, 4
                                    ) as Continuation<UploadTask.TaskSnapshot, Task<Uri>>
                                ).addOnCompleteListener(
                                    UploadSuccessListener(
                                        prepareSourceStream, this, cItem, 2
                                    ) as OnCompleteListener<Uri>
                                )
                                currentTask!!.addOnFailureListener(
                                    UploadFailureListener(
                                        this, 0
                                    )
                                ).addOnProgressListener(
                                    UploadProgressListener(
                                        sourceFile5, this, 0
                                    )
                                )
                            } else {
                                failUpload(cItem)
                            }
                        } else {
                            failUpload(cItem)
                        }
                    } catch (e4: Throwable) {
                        e4.printStackTrace()
                        broadcastProgress("upload_failed", -1)
                    }
                }
                else -> broadcastProgress("upload_failed", -1)
            }
        } else {
            // An empty queue is refilled from the store rather than ending the work.
            reloadUploads()
        }
    }

    /**
     * Sends the front part of textChunks and removes it; does nothing when the list is empty.
     */
    fun sendNextChunk(cItem: Content) {
        if (textChunks.isNotEmpty()) {
            val data = HashMap<String, Any>()
            val orgString = textChunks[0]
            if (userPosition == 1) {
                data["uo_text"] = orgString
            } else {
                data["ut_text"] = orgString
            }
            // every part after the first is appended to the same message
            if (isFirstChunk) {
                isFirstChunk = false
            } else {
                // With three parts, the first goes out without _append_event, while the second and
                // third carry it as the string TRUE.
                data["_append_event"] = "TRUE"
            }
            if (!textChunks.isEmpty()) {
                textChunks.removeAt(0)
            }
            // Only the last part goes through sendContent, whose upload_completed broadcast can
            // remove the item and re-enter processNextUpload.
            if (textChunks.isEmpty()) {
                sendContent(cItem, data)
                return
            }
            // Middle parts are sent with no broadcast. The item stays at the end of the queue, and
            // uploadTaskId still points to it while the timer runs.
            sendPartnerData(cItem, data)
            // The handler posts to the main Looper, so this can run on any thread. Parts go out
            // 2000 ms apart.
            Handler(Looper.getMainLooper()).postDelayed(ChunkSendRunnable(this, cItem, 15), 2000L)
        }
    }

    /**
     * Sends the map, then completes the item. The completion broadcast removes the item and starts
     * the next one inside this call.
     */
    fun sendContent(cItem: Content, data: MutableMap<String, Any>) {
        sendPartnerData(cItem, data)
        broadcastProgress("upload_completed", -1)
    }

    /**
     * Adds the fields every partner message shares, mutating the caller's map, then sends it as
     * JSON. delete_time appears only for a positive destroySeconds and redirect_key only when set.
     * key always carries the item key, so every part of a chunked text shares one key.
     */
    private fun sendPartnerData(cItem: Content, data: MutableMap<String, Any>) {
        if (cItem.destroySeconds > 0L) {
            data["delete_time"] = cItem.destroySeconds
        }
        if (cItem.redirectKey != null) {
            data["redirect_key"] = cItem.redirectKey
        }
        data["status"] = "sent"
        data["time"] = FieldValue.serverTimestamp()
        data["key"] = cItem.key
        dataSender?.sendPartnerNotification(
            JsonUtils.toJson(
                data
            )
        )
    }

    /**
     * Posts a progress event for the item named by uploadTaskId and finishes that item for the two
     * terminal codes. In this class, percentage is -1 for failed and completed and 0 at the start
     * of each send.
     */
    fun broadcastProgress(statusCode: String, percentage: Int) {
        progressIntent.action = "com.example.withu.upload.progress.action"
        progressIntent.putExtra("upload_status", statusCode)
        progressIntent.putExtra("upload_current_progress", percentage)
        // The id comes from the field, not from an argument, so a late callback reports against
        // whichever item is current when it fires.
        progressIntent.putExtra("upload_task_id", uploadTaskId)
        // Every posted EventIntent wraps this same Intent object, so its extras change on the next
        // call.
        EventBus.getDefault().post(EventIntent(progressIntent))
        if (statusCode == "upload_failed" || statusCode == "upload_completed") {
            val cItem: Content
            // uploadTaskId must be non-null here; processNextUpload sets it before any branch
            // runs.
            val index = findIndex(uploadTaskId!!, pendingUploads)
            // If the item is no longer queued, the event is still posted, but nothing is saved and
            // the queue does not advance.
            if (index != -1) {
                if (statusCode == "upload_failed") {
                    cItem = pendingUploads[index]
                    cItem.status = "failed"
                    // A failed item is saved back with status failed; a completed one goes to
                    // sendUploadCompleted instead.
                    dbHelper!!.saveContent(cItem, false)
                } else {
                    cItem = pendingUploads[index]
                    dbHelper!!.sendUploadCompleted(cItem)
                }
                pendingUploads.removeAt(index)
                // This recursion is how the queue moves on. A run of items that finish
                // synchronously, such as stickers and short texts, is handled as nested calls
                // inside the first broadcast.
                processNextUpload()
            }
        }
    }

    fun uploadVideo(cItem: Content, thumbUrl: String) {
        val sourceFile = File(cItem.content)
        val fileKey = ("VID_" + cItem.key) + "_" + FileUtils.filename(
            sourceFile.absolutePath
        )
        if (sourceFile.exists()) {
            // The open stream is kept in the videoStream field while the task runs.
            videoStream = MediaFiles.openFileStream(sourceFile)
        } else {
            failUpload(cItem)
            return
        }
        val videoRef = storageRoot!!.child("videos/$fileKey")
        if (videoStream != null) {
            videoStream?.let {
                currentTask = videoRef.putStream(it)
            }
            currentTask!!.continueWithTask(
                DownloadUrlContinuation(
                    videoRef, 3
                ) as Continuation<UploadTask.TaskSnapshot, Task<Uri>>
            ).addOnCompleteListener(
                StreamCompleteListener(
                    this, cItem, thumbUrl, 4
                )
            )
            currentTask!!.addOnFailureListener(
                FailureHandlerListener(
                    this, 3
                )
            ).addOnProgressListener(
                ProgressListener(
                    sourceFile, this, 2
                )
            )
        } else {
            failUpload(cItem)
        }
    }

    /**
     * Uploads image bytes that have already been read to images/<imageKey>; the file argument only
     * feeds the progress listener. Null bytes, as left by a failed read, end the item with an
     * upload_failed broadcast.
     */
    fun uploadImageBytes(
        videoFile: File, imageBytes: ByteArray?, imageKey: String, cItem: Content
    ) {
        if (imageBytes != null) {
            val storageRef = storageRoot!!.child("images/$imageKey")
            currentTask = storageRef.putBytes(imageBytes)
            currentTask!!.continueWithTask(
                MediaUrlContinuation(
                    storageRef, 6
                ) as Continuation<UploadTask.TaskSnapshot, Task<Uri>>
            ).addOnCompleteListener(
                UploadCompleteListener(
                    this, cItem, 0
                ) as OnCompleteListener<Uri>
            )
            currentTask!!.addOnFailureListener(
                UploadFailureListener(
                    this, 3
                )
            ).addOnProgressListener(
                UploadProgressListener(videoFile, this, 3)
            )
        } else {
            broadcastProgress("upload_failed", -1)
        }
    }

    /**
     * Same store update and queue step as an upload_failed broadcast, but no event is posted.
     * Listeners therefore see no failure for a missing or unreadable file.
     */
    // The image task of the current item is dropped once finished; a newer item's running task stays.
    fun onUploadFinished() {
        // isComplete is true after success, failure or cancellation alike, so any task that has
        // ended is cleared.
        if (currentTask?.isComplete == true) currentTask = null
    }

    /**
     * Finds the queued item by uploadTaskId but saves the cItem passed in, which every caller here
     * gives as the current item. When no queued key matches, nothing is saved and the queue does
     * not advance.
     */
    fun failUpload(cItem: Content) {
        val index = findIndex(uploadTaskId!!, pendingUploads)
        if (index != -1) {
            cItem.status = "failed"
            dbHelper!!.saveContent(cItem, false)
            pendingUploads.removeAt(index)
            processNextUpload()
        }
    }

    /**
     * Sets storageRoot for the signed-in user and starts the queue; currentUser must be non-null,
     * because the !! throws otherwise. With an empty queue it hands over to reloadUploads.
     */
    fun initUploadRefs() {
        if (pendingUploads.isNotEmpty()) {
            if (MediaFiles.isValidString(coupleKey)) {
                FirebaseFirestore.getInstance().collection("couples").document(coupleKey!!)
                    .collection("memories")
            }
            // Every storage path built in this class lies under users/<uid>.
            storageRoot = FirebaseStorage.getInstance().reference.root.child("users")
                .child(currentUser!!.uid)
            pendingUploads.size
            pendingUploads.size
            processNextUpload()
            return
        }
        reloadUploads()
    }

    /**
     * Re-reads pending content from the store and restarts through initUploadRefs only when there
     * is any, so an empty store ends the chain without further calls.
     */
    fun reloadUploads() {
        pendingUploads = dbHelper!!.pendingContent ?: ArrayList()
        if (pendingUploads.isNotEmpty()) {
            initUploadRefs()
        }
    }

    companion object {
        /**
         * Lives in the companion object, so one list is shared by every UploadWorker instance;
         * doWork and reloadUploads replace it with a fresh list from the store.
         */
        @JvmField
        var pendingUploads: MutableList<Content> = ArrayList()

        // position of the upload whose key matches, ignoring surrounding whitespace; -1 if none
        private fun findIndex(
            key: String, uploadPendingUploads: MutableList<Content>?
        ): Int {
            // Returns -1 for a key that MediaFiles.isValidString rejects and for a null or empty
            // list.
            if (!MediaFiles.isValidString(key) || uploadPendingUploads == null || uploadPendingUploads.isEmpty()) {
                return -1
            }
            var i = 0
            val contentSize = uploadPendingUploads.size
            while (i < contentSize) {
                // trim { it <= ' ' } strips leading and trailing spaces and control characters on
                // both sides, so " abc " matches "abc"; when keys repeat, the first match wins.
                if (uploadPendingUploads[i].key.trim { it <= ' ' } == key.trim { it <= ' ' }) {
                    return i
                }
                i++
            }
            return -1
        }
    }

}
