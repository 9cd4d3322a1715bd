/*
 * Works through queued chat uploads as a foreground service whose notification shows "status  done
 * of total". On creation it loads pending Content items from DataStore into the shared companion
 * list, and processNext takes the last item and dispatches on cType. Text, marked GIFs and
 * locations go straight to the partner as JSON; files go to Firebase Storage under the signed-in
 * user's folder through continuation, progress and failure listeners. Most outcomes end in
 * broadcastStatus, which posts an EventBus event, marks the item failed or completed, removes it
 * and calls processNext again, so the queue advances by this chain rather than by a loop. Once the
 * list is empty it reloads from DataStore and stops when nothing remains.
 */
package com.alravio.withu.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import app.adapters2.DelegatingCallback
import handlers.CompressionHandler
import helpers.DateUtils2
import app.listeners.DownloadUrlContinuation
import app.listeners.MediaUrlContinuation
import app.listeners.UploadFailureListener
import app.listeners.UploadProgressListener
import app.listeners.UploadSuccessListener
import media.thumbnailPathFor
import network.NetworkMonitor
import app.notify.ChatSession
import app.notify.PartnerNotifier
import app.ui.AppPrefs
import app.store.DataStore
import app.emoticon.ImageCompressor
import app.emoticon.JsonUtils
import app.emoticon.MediaFiles
import app.listeners.VideoThumbContinuation
import android.net.Uri
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.alravio.withu.R
import com.alravio.withu.application.WITHU
import com.alravio.withu.model.Content
import com.alravio.withu.model.EventIntent
import com.alravio.withu.ui.activities.ChatActivity
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import org.apache.commons.io.FileUtils
import org.greenrobot.eventbus.EventBus

/**
 * Notification ongoing notification service base on the progress of the upload task.
 * Different notification progress status is broadcast to the views if they are active.
 * The views can listen to this broadcast events, with action specified in the intent extra.
 * */
class Uploader : Service() {

    /**
     * Holds the most recent Storage upload; each file branch replaces it and then attaches its
     * continuation, progress and failure listeners to that task.
     */
    var uploadTask: UploadTask? = null
    /**
     * Read once in onCreate. When it is null the service stops at once, and processNext treats a
     * missing user as a failed item.
     */
    @JvmField var currentUser: FirebaseUser? = null
    /**
     * Set only when a user is signed in; every later use dereferences it with !!, so those methods
     * rely on onCreate having found a user.
     */
    @JvmField var dbHelper: DataStore? = null
    /**
     * Set in beginUploads to users/<uid>; the media branches dereference it with !!, so
     * processNext must first be reached through beginUploads.
     */
    var storageRef: StorageReference? = null
    /**
     * One Intent reused for every broadcast; each call overwrites its action and extras before
     * posting it.
     */
    var progressIntent: Intent? = null
    var coupleRoomKey: String? = null
    /**
     * A value of 1 writes the uo_ message fields; any other value writes the ut_ fields.
     */
    @JvmField var myPosition = 1
    /**
     * Leading text of the notification. Branches set it before broadcasting, and a failure
     * replaces it with the retry text.
     */
    var statusText: String = ""
    /**
     * Queue of text pieces that sendNextChunk consumes from the front.
     */
    var textChunks: MutableList<String> = ArrayList()
    /**
     * True only until the first piece is sent, so every later piece is marked as an append.
     */
    var firstChunk = false
    /**
     * Set to the list size in beginUploads; together with completedCount it forms the "x of y"
     * part of the notification.
     */
    var totalCount = 1
    var completedCount = 0
    /**
     * Key of the item in progress. broadcastStatus and failUpload find the list entry by this key,
     * not by the Content they are given.
     */
    var uploadKey: String? = null
    @JvmField var videoThumbStream: InputStream? = null
    @JvmField var videoStream: InputStream? = null
    /**
     * Both are created in onCreate before the first showNotification, which dereferences the
     * builder with !!.
     */
    var notificationBuilder: ChatSession? = null
    @JvmField var listener: PartnerNotifier? = null

    override fun onCreate() {
        super.onCreate()
        // The order matters: showNotification formats statusText and uses notificationBuilder, so
        // both must exist before it runs.
        statusText = getString(R.string.process_upload)
        notificationBuilder = ChatSession()
        listener = PartnerNotifier()
        // The service goes foreground with progress -1 even when nobody is signed in; the else
        // branch then removes the notification and stops.
        showNotification(-1, true)
        currentUser = FirebaseAuth.getInstance().currentUser
        if (currentUser != null) {
            dbHelper = DataStore.getInstance()
            progressIntent = Intent()
            myPosition = AppPrefs.getIntPref("myPosition")
            coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey")
            // A null result becomes an empty list, so beginUploads falls through to
            // loadPendingUploads, which reads again and stops the service if it is still empty.
            pendingUploads = dbHelper!!.pendingContent ?: ArrayList()
            beginUploads()
        } else {
            stopForeground(true)
            stopSelf()
        }
    }

    /**
     * Only refreshes the notification; queue work starts in onCreate. START_STICKY asks the system
     * to recreate the service after it is killed, which runs onCreate again and reloads the
     * pending list.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotification(-1, true)
        return START_STICKY
    }

    /**
     * Binding is not offered; views learn upload state only from the EventBus events.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Takes the item at the end of the list, records its key in uploadKey and starts the branch
     * for its cType. File branches finish asynchronously, and the next item starts only when a
     * listener, broadcastStatus or failUpload removes this one and calls back in. An empty list
     * triggers a reload from DataStore instead.
     */
    fun processNext() {
        if (pendingUploads.isNotEmpty()) {
            // For example, with totalCount 5 and 3 items still pending, completedCount is 2 and
            // the notification reads "2 of 5".
            completedCount = totalCount - pendingUploads.size
            val cItem = pendingUploads[pendingUploads.size - 1]
            uploadKey = cItem.key
            // Without a user or a connection the item is reported failed. That marks it failed and
            // calls processNext again, so every remaining item fails in turn.
            if (currentUser != null && NetworkMonitor.getInstance().isConnected) {
                when (cItem.cType) {
                    // text, sent in chunks of 1024 characters when longer
                    0 -> {
                        // Every branch except the profile picture requires a valid couple room key
                        // and otherwise reports failure.
                        if (MediaFiles.isValidString(coupleRoomKey)) {
                            statusText = getString(R.string.process_upload)
                            broadcastStatus("upload_content", 0)
                            if (MediaFiles.isValidString(cItem.content)) {
                                val cLength = cItem.content.length
                                // Text longer than 1024 characters is split into pieces that are
                                // sent one after another; shorter text goes out as a single
                                // message.
                                if (cLength > 1024) {
                                    // For example, a 2500-character text gives pieces of 1024,
                                    // 1024 and 452 characters if chunkCount returns 3.
                                    val chunks = DateUtils2.chunkCount(
                                            cLength / 1024.0
                                    )
                                    textChunks = ArrayList()
                                    firstChunk = true
                                    // Each pass cuts the piece it took off a copy, so the item
                                    // keeps its whole text.
                                    var rest = cItem.content
                                    for (i in 1..chunks) {
                                        var chunkText = rest
                                        // rest is cut only while it is longer than 1024, so the
                                        // last piece is whatever remains.
                                        if (rest.length > 1024) {
                                            chunkText = rest.substring(0, 1024)
                                        }
                                        textChunks.add(chunkText)
                                        if (rest.length > 1024) {
                                            rest = rest.substring(1024)
                                        }
                                    }
                                    // Sends the first piece now; sendNextChunk then schedules the
                                    // rest itself.
                                    sendNextChunk(cItem)
                                } else {
                                    // The text goes under the field for this user's position, and
                                    // sendMessage adds the common fields.
                                    val senderTextData = HashMap<String, Any>()
                                    if (myPosition == 1) {
                                        senderTextData["uo_text"] = cItem.content
                                    } else {
                                        senderTextData["ut_text"] = cItem.content
                                    }
                                    sendMessage(cItem, senderTextData)
                                }
                            } else {
                                // Empty or invalid text is reported failed, which also drops the
                                // item from the queue.
                                broadcastStatus("upload_failed", -1)
                            }
                        } else {
                            broadcastStatus("upload_failed", -1)
                        }
                    }
                    // image or gif
                    1 -> {
                        if (MediaFiles.isValidString(coupleRoomKey)) {
                            try {
                                // When the content ends in .gif and sub_content equals the marker
                                // string, nothing is uploaded. The content value itself is sent as
                                // the image field together with the same marker.
                                if (cItem.content != null && cItem.content.endsWith(".gif") && cItem.sub_content == "GIF_#0?89~3_1~23^0?4#") {
                                    statusText = getString(R.string.uploading_gif)
                                    broadcastStatus("upload_progress", 0)
                                    val senderMediaData = HashMap<String, Any>()
                                    if (myPosition == 1) {
                                        senderMediaData["uo_image"] = cItem.content
                                    } else {
                                        senderMediaData["ut_image"] = cItem.content
                                    }
                                    senderMediaData["sContent"] = "GIF_#0?89~3_1~23^0?4#"
                                    // Here delete_time is added for any non-zero value, while
                                    // sendMessage adds it only when it is positive.
                                    if (cItem.destroySeconds != 0L) {
                                        senderMediaData["delete_time"] = cItem.destroySeconds
                                    }
                                    if (cItem.redirectKey != null) {
                                        senderMediaData["redirect_key"] = cItem.redirectKey
                                    }
                                    senderMediaData["status"] = "sent"
                                    // Placeholder for the server's timestamp, not a local time.
                                    senderMediaData["time"] = FieldValue.serverTimestamp()
                                    try {
                                        senderMediaData["key"] = cItem.key
                                        if (listener != null) {
                                            // With no listener nothing is sent to the partner, but
                                            // the item is still reported completed.
                                            listener!!.sendPartnerNotification(JsonUtils.toJson(senderMediaData))
                                        }
                                        broadcastStatus("upload_completed", -1)
                                    } catch (e: Exception) {
                                        broadcastStatus("upload_failed", -1)
                                    }
                                } else {
                                    // Otherwise content is a local file path. GIFs are uploaded as
                                    // raw bytes, and any other image goes through compression
                                    // first.
                                    val imageFile = File(cItem.content)
                                    if (imageFile.exists()) {
                                        val image = FileUtils.filename(imageFile.absolutePath)
                                        if (image.endsWith(".gif")) {
                                            statusText = getString(R.string.uploading_gif)
                                            // The storage name is the marker text followed by the
                                            // original file name; unlike other images, the item
                                            // key is not part of it.
                                            val cFileName = ("GIF_GIF_#0?89~3_1~23^0?4#_" + FileUtils.filename(imageFile.absolutePath))
                                            var stream: ByteArray? = null
                                            if (imageFile.exists()) {
                                                try {
                                                    // The whole file is read into one array sized from
                                                    // the file length. Any read error sets stream to
                                                    // null, and uploadImageBytes then reports failure.
                                                    val size = imageFile.length().toInt()
                                                    stream = ByteArray(size)
                                                    try {
                                                        val buf = BufferedInputStream(FileInputStream(imageFile))
                                                        try {
                                                            buf.read(stream, 0, stream.size)
                                                        } finally {
                                                            buf.close()
                                                        }
                                                    } catch (e: FileNotFoundException) {
                                                        e.printStackTrace()
                                                        stream = null
                                                    } catch (e: IOException) {
                                                        e.printStackTrace()
                                                        stream = null
                                                    }
                                                } catch (e: Exception) {
                                                    stream = null
                                                }
                                            }
                                            uploadImageBytes(imageFile, stream, cFileName, cItem)
                                        } else {
                                            statusText = getString(R.string.uploading_image)
                                            val cFileName = ("IMG_" + cItem.key + "_" + FileUtils.filename(imageFile.absolutePath))
                                            ImageCompressor(imageFile.absolutePath, cFileName, DelegatingCallback(this, cFileName, cItem, 5))
                                        }
                                    } else {
                                        // A missing file marks the item failed and moves on
                                        // without a broadcast.
                                        failUpload(cItem)
                                    }
                                }
                            } catch (t: Throwable) {
                                // Any throwable in this branch, including a null content path, is
                                // reported as a failed upload.
                                t.printStackTrace()
                                broadcastStatus("upload_failed", -1)
                            }
                        } else {
                            broadcastStatus("upload_failed", -1)
                        }
                    }
                    // audio
                    3 -> {
                        if (MediaFiles.isValidString(coupleRoomKey)) {
                            try {
                                statusText = getString(R.string.uploading_audio)
                                broadcastStatus("upload_progress", 0)
                                val file = File(cItem.content)
                                if (file.exists()) {
                                    val uploadAudioStream = MediaFiles.openFileStream(file)
                                    if (uploadAudioStream != null) {
                                        val child = storageRef!!.child("audios/" + FileUtils.filename(file.absolutePath))
                                        uploadTask = child.putStream(uploadAudioStream)
                                        // The continuation runs after the upload finishes, and the
                                        // completion listener is given the stream, this service
                                        // and the item.
                                        uploadTask!!.continueWithTask(
                                                DownloadUrlContinuation(
                                                        child, 0
                                                ) as Continuation<UploadTask.TaskSnapshot, Task<Uri>>
                                        ).addOnCompleteListener(com.google.firebase.firestore.remote.j_2(uploadAudioStream, this, cItem, 1) as OnCompleteListener<Uri>)
                                        // Progress and failure listeners are attached to the same
                                        // upload task as the continuation.
                                        uploadTask!!.addOnProgressListener(UploadProgressListener(file, this, 1)
                                        ).addOnFailureListener(UploadFailureListener(this, 1))
                                    } else {
                                        failUpload(cItem)
                                    }
                                } else {
                                    failUpload(cItem)
                                }
                            } catch (t: Throwable) {
                                t.printStackTrace()
                                broadcastStatus("upload_failed", -1)
                            }
                        } else {
                            broadcastStatus("upload_failed", -1)
                        }
                    }
                    // video, thumbnail first
                    2 -> {
                        if (MediaFiles.isValidString(coupleRoomKey)) {
                            statusText = getString(R.string.uploading_video)
                            broadcastStatus("upload_progress", 0)
                            // An existing file at the stored thumbnail path is used as it is.
                            // Otherwise thumbnailPathFor builds a path, and it is stored on the
                            // item so the name below and later steps use it.
                            videoThumbStream = if (MediaFiles.isValidString(cItem.thumbnail)) {
                                val videoThumb = File(cItem.thumbnail)
                                val videoThumbPath: String
                                if (!videoThumb.exists()) {
                                    videoThumbPath = thumbnailPathFor(cItem)
                                    cItem.thumbnail = videoThumbPath
                                    MediaFiles.openPathStream(videoThumbPath)
                                } else {
                                    MediaFiles.openFileStream(videoThumb)
                                }
                            } else {
                                val videoThumbPath = thumbnailPathFor(cItem)
                                cItem.thumbnail = videoThumbPath
                                MediaFiles.openPathStream(videoThumbPath)
                            }
                            // This is read after the thumbnail may have been replaced, so the
                            // uploaded name always matches the stream that was opened.
                            val videoThumbFile = File(cItem.thumbnail)
                            val videoThumbNail = "VID_THUMB_" + cItem.key + '_' + FileUtils.filename(videoThumbFile.absolutePath)
                            val videoThumbRef = storageRef!!.child("videos/thumb/$videoThumbNail")
                            if (videoThumbStream != null) {
                                uploadTask = videoThumbRef.putStream(videoThumbStream!!)
                                // The thumbnail is uploaded first; VideoThumbContinuation is given
                                // this service, the item and the thumbnail reference.
                                uploadTask!!.continueWithTask(VideoThumbContinuation(this, cItem, videoThumbRef)
                                ).addOnCompleteListener(com.google.firebase.firestore.core.e_2(this, cItem, 1) as OnCompleteListener<Uri>)
                            } else {
                                // Without a thumbnail stream the video itself goes up with an
                                // empty thumbnail URL.
                                uploadVideo(cItem, "")
                            }
                        } else {
                            broadcastStatus("upload_failed", -1)
                        }
                    }
                    // document
                    14 -> {
                        if (MediaFiles.isValidString(coupleRoomKey)) {
                            try {
                                statusText = getString(R.string.uploading_doc)
                                broadcastStatus("upload_progress", 0)
                                val file = File(cItem.content)
                                if (file.exists()) {
                                    val newFileName = FileUtils.filename(file.absolutePath)
                                    val uploadDocumentStream = MediaFiles.openFileStream(file)
                                    // A copy is kept in the sent-documents location before the
                                    // upload. If the copy fails the item is marked failed and the
                                    // upload never starts; a null target skips the copy.
                                    val stFile = MediaFiles.getMediaFile("media_type_document_sent", newFileName)
                                    if (stFile != null) {
                                        try {
                                            MediaFiles.copyFileChannel(file, stFile)
                                        } catch (e: IOException) {
                                            failUpload(cItem)
                                            return
                                        }
                                    }
                                    if (uploadDocumentStream != null) {
                                        val child = storageRef!!.child("documents/$newFileName")
                                        uploadTask = child.putStream(uploadDocumentStream)
                                        uploadTask!!.continueWithTask(
                                                MediaUrlContinuation(child, 0) as Continuation<UploadTask.TaskSnapshot, Task<Uri>>).addOnCompleteListener(UploadSuccessListener(uploadDocumentStream, this, cItem, 0) as OnCompleteListener<Uri>)
                                        uploadTask!!.addOnFailureListener(UploadFailureListener(this, 0)).addOnProgressListener(UploadProgressListener(file, this, 0))
                                    } else {
                                        failUpload(cItem)
                                    }
                                } else {
                                    failUpload(cItem)
                                }
                            } catch (t: Throwable) {
                                t.printStackTrace()
                                broadcastStatus("upload_failed", -1)
                            }
                        } else {
                            broadcastStatus("upload_failed", -1)
                        }
                    }
                    // profile picture
                    8 -> {
                        // Unlike the other branches, this one does not check the couple room key.
                        try {
                            statusText = getString(R.string.uploading_pf)
                            broadcastStatus("upload_progress", 0)
                            val toProfileFile = File(cItem.content)
                            if (toProfileFile.exists()) {
                                val profileFileName = ("IMG_" + cItem.key + "_" + FileUtils.filename(toProfileFile.absolutePath))
                                // After compression CompressionHandler takes over with this
                                // service and the file name; the item itself is not passed.
                                ImageCompressor(toProfileFile.absolutePath, profileFileName, CompressionHandler(this, profileFileName, 10)
                                )
                            } else {
                                failUpload(cItem)
                            }
                        } catch (t: Throwable) {
                            t.printStackTrace()
                            broadcastStatus("upload_failed", -1)
                        }
                    }
                    // shared location, sent as a sticker entry
                    17 -> if (MediaFiles.isValidString(coupleRoomKey)) {
                        // A location is written into the sticker field and sent straight to the
                        // partner, with no Storage upload.
                        statusText = getString(R.string.process_upload)
                        broadcastStatus("upload_content", 0)
                        val senderLocationData = HashMap<String, Any>()
                        if (myPosition == 1) {
                            senderLocationData["uo_sticker"] = cItem.content
                        } else {
                            senderLocationData["ut_sticker"] = cItem.content
                        }
                        if (cItem.destroySeconds != 0L) {
                            senderLocationData["delete_time"] = cItem.destroySeconds
                        }
                        if (cItem.redirectKey != null) {
                            senderLocationData["redirect_key"] = cItem.redirectKey
                        }
                        senderLocationData["status"] = "sent"
                        senderLocationData["time"] = FieldValue.serverTimestamp()
                        senderLocationData["key"] = cItem.key
                        if (listener != null) {
                            listener!!.sendPartnerNotification(JsonUtils.toJson(senderLocationData))
                        }
                        broadcastStatus("upload_completed", -1)
                    } else {
                        broadcastStatus("upload_failed", -1)
                    }
                    else -> {
                        // Any cType without a branch is reported failed, which drops it and moves
                        // on.
                        broadcastStatus("upload_failed", -1)
                    }
                }
            } else {
                broadcastStatus("upload_failed", -1)
            }
        } else {
            // The in-memory list is empty, so DataStore is read again in case items were added
            // meanwhile.
            loadPendingUploads()
        }
    }

    /**
     * Adds delete_time only when it is positive, plus redirect_key, sent status, the server
     * timestamp placeholder and the key. It sends the map to the partner as JSON and then reports
     * completion, which removes the item named by uploadKey and starts the next one.
     */
    fun sendMessage(cItem: Content, senderTextData: MutableMap<String, Any>) {
        if (cItem.destroySeconds > 0L) {
            senderTextData["delete_time"] = cItem.destroySeconds
        }
        if (cItem.redirectKey != null) {
            senderTextData["redirect_key"] = cItem.redirectKey
        }
        senderTextData["status"] = "sent"
        senderTextData["time"] = FieldValue.serverTimestamp()
        senderTextData["key"] = cItem.key
        if (listener != null) {
            listener!!.sendPartnerNotification(JsonUtils.toJson(senderTextData))
        }
        broadcastStatus("upload_completed", -1)
    }

    fun uploadVideo(cItem: Content, vUrl: String?) {
        val videoFile = File(cItem.content)
        val uploadVideoName = "VID_" + cItem.key + '_' + FileUtils.filename(videoFile.absolutePath)
        // A missing video file marks the item failed and returns before any Storage reference is
        // used.
        if (videoFile.exists()) {
            videoStream = MediaFiles.openFileStream(videoFile)
        } else {
            failUpload(cItem)
            return
        }
        val child = storageRef!!.child("videos/$uploadVideoName")
        if (videoStream != null) {
            uploadTask = child.putStream(videoStream!!)
            uploadTask!!.continueWithTask(MediaUrlContinuation(child, 2) as Continuation<UploadTask.TaskSnapshot, Task<Uri>>).addOnCompleteListener(UploadSuccessListener(this, cItem, vUrl) as OnCompleteListener<Uri>)
            uploadTask!!.addOnFailureListener(UploadFailureListener(this, 3)).addOnProgressListener(UploadProgressListener(videoFile, this, 3))
        } else {
            failUpload(cItem)
        }
    }

    /**
     * Uploads in-memory image bytes to images/<cFileName>. Null bytes mean the read failed and are
     * reported as a failed upload.
     */
    fun uploadImageBytes(imageFile: File, stream: ByteArray?, cFileName: String, cItem: Content) {
        if (stream != null) {
            val child = storageRef!!.child("images/$cFileName")
            uploadTask = child.putBytes(stream)
            uploadTask!!.continueWithTask(MediaUrlContinuation(child, 1) as Continuation<UploadTask.TaskSnapshot, Task<Uri>>).addOnCompleteListener(
                    com.google.firebase.firestore.core.f_2(this, cItem, 1) as OnCompleteListener<Uri>)
            uploadTask!!.addOnFailureListener(UploadFailureListener(this, 2)).addOnProgressListener(UploadProgressListener(imageFile, this, 2))
        } else {
            broadcastStatus("upload_failed", -1)
        }
    }

    /**
     * Sends the front piece, removes it and reschedules itself 2000 ms later on a Handler bound to
     * the calling thread's looper, until the list is empty. The first piece is sent plain and
     * every later one carries _append_event TRUE.
     */
    fun sendNextChunk(cItem: Content) {
        if (textChunks.isNotEmpty()) {
            val senderTextData = HashMap<String, Any>()
            val chunk = textChunks[0]
            if (myPosition == 1) {
                senderTextData["uo_text"] = chunk
            } else {
                senderTextData["ut_text"] = chunk
            }
            if (firstChunk) {
                firstChunk = false
            } else {
                senderTextData["_append_event"] = "TRUE"
            }
            // uploadKey is pointed at this item so the completion broadcast inside sendMessage
            // finds it. The previous key is restored when it differs, since another item may have
            // started while pieces were being sent.
            val activeKey = uploadKey
            uploadKey = cItem.key
            sendMessage(cItem, senderTextData)
            if (activeKey != cItem.key) {
                uploadKey = activeKey
            }
            if (textChunks.isNotEmpty()) {
                textChunks.removeAt(0)
            }
            Handler().postDelayed({ sendNextChunk(cItem) }, 2000)
        }
    }

    /**
     * Finds the entry by uploadKey rather than by content.key, which must therefore be set. If the
     * key is found, the given content is marked failed and saved, the found entry is removed and
     * the queue moves on. If it is not found nothing changes and the queue is not advanced.
     */
    fun failUpload(content: Content) {
        val contentIndex = indexOfUpload(uploadKey!!, pendingUploads)
        if (contentIndex != -1) {
            content.status = "failed"
            dbHelper!!.saveContent(content, false)
            pendingUploads.removeAt(contentIndex)
            processNext()
        }
    }

    /**
     * Replaces the shared list with DataStore's pending items. If there are any it starts again;
     * otherwise it removes the notification and stops the service.
     */
    fun loadPendingUploads() {
        pendingUploads = dbHelper!!.pendingContent ?: ArrayList()
        if (pendingUploads.isNotEmpty()) {
            beginUploads()
        } else {
            stopForeground(true)
            stopSelf()
        }
    }

    /**
     * Points storageRef at users/<uid> and resets totalCount to the list size, so completedCount
     * comes out as zero here. It needs a signed-in user, since currentUser is dereferenced with
     * !!.
     */
    fun beginUploads() {
        if (pendingUploads.isNotEmpty()) {
            if (MediaFiles.isValidString(coupleRoomKey)) {
                val firestoreRef = FirebaseFirestore.getInstance().collection("couples").document(coupleRoomKey!!)
                val firestoreMemoryRef = firestoreRef.collection("memories")
            }
            storageRef = FirebaseStorage.getInstance().reference.root.child("users").child(currentUser!!.uid)
            totalCount = pendingUploads.size
            completedCount = totalCount - pendingUploads.size
            processNext()
        } else {
            loadPendingUploads()
        }
    }

    /**
     * Builds text such as "<statusText>  2 of 5" and posts it under the fixed id 124, so each call
     * replaces the same foreground notification. Tapping it opens ChatActivity;
     * FLAG_ACTIVITY_NEW_TASK is needed because a service has no activity task of its own.
     */
    fun showNotification(progress: Int, force: Boolean) {
        val activityTarget = Intent(WITHU.getInstance(), ChatActivity::class.java)
        activityTarget.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        val locale = Locale.getDefault()
        val statusString = String.format(locale, "%s  %d of %d", statusText, completedCount, totalCount)
        startForeground(124, notificationBuilder!!.buildNotification(statusString, null, activityTarget, 2, progress, force))
    }

    /**
     * Posts the action, progress and current uploadKey to EventBus listeners. For upload_failed
     * and upload_completed it finds the item by uploadKey, saves it as failed or reports it
     * completed to DataStore, removes it and calls processNext. That recursive call is what
     * advances the queue.
     */
    fun broadcastStatus(action: String, progress: Int) {
        progressIntent!!.action = "com.example.withu.upload.progress.action"
        progressIntent!!.putExtra("upload_status", action)
        progressIntent!!.putExtra("upload_current_progress", progress)
        progressIntent!!.putExtra("upload_task_id", uploadKey)
        EventBus.getDefault().post(EventIntent(progressIntent!!))
        if (action == "upload_failed" || action == "upload_completed") {
            val contentIndex = indexOfUpload(uploadKey!!, pendingUploads)
            if (contentIndex != -1) {
                if (action == "upload_failed") {
                    val content = pendingUploads[contentIndex]
                    content.status = "failed"
                    dbHelper!!.saveContent(content, false)
                } else {
                    dbHelper!!.sendUploadCompleted(pendingUploads[contentIndex])
                }
                pendingUploads.removeAt(contentIndex)
                processNext()
            }
        }
        // On failure the status text changes and the progress bar gets -1. The notification is
        // updated after processNext returns, so it reflects whatever the next item has set.
        if (action == "upload_failed") {
            statusText = "Upload Failed, Retry?"
            showNotification(-1, false)
        } else {
            showNotification(progress, false)
        }
    }

    companion object {
        /**
         * Kept in the companion so isPending works without a service instance. The service
         * replaces this list whenever it reloads from DataStore.
         */
        var pendingUploads: MutableList<Content> = ArrayList()

        /**
         * True when the key is in the in-memory list or in DataStore's pending items. An invalid
         * key always gives false, though DataStore is still read.
         */
        fun isPending(key: String?): Boolean {
            var newStatus = false
            if (MediaFiles.isValidString(key)) {
                if (pendingUploads.isNotEmpty()) {
                    newStatus = indexOfUpload(key!!, pendingUploads) != -1
                }
            }
            val contentForKey = DataStore.getInstance().pendingContent ?: ArrayList()
            if (MediaFiles.isValidString(key)) {
                if (contentForKey.isNotEmpty()) {
                    if (indexOfUpload(key!!, contentForKey) != -1) {
                        newStatus = true
                    }
                }
            }
            return newStatus
        }

        /**
         * Returns the index of the first item whose key matches after trimming, or -1 for an
         * invalid key or a null or empty list. For example, " abc " matches an item keyed "abc".
         */
        fun indexOfUpload(key: String, uploadList: List<Content>?): Int {
            if (MediaFiles.isValidString(key)) {
                if (uploadList != null && uploadList.isNotEmpty()) {
                    for (i in uploadList.indices) {
                        val item = uploadList[i]
                        // Trimming drops leading and trailing characters up to and including the
                        // space, so surrounding whitespace and control characters never prevent a
                        // match.
                        if (item.key.trim { it <= ' ' } == key.trim { it <= ' ' }) {
                            return i
                        }
                    }
                }
            }
            return -1
        }
    }
}
