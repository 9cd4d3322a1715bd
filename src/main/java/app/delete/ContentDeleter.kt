/*
 * Deletes a batch of chat contents from the local store and from the couple's shared "memories"
 * collection in Firestore, and tells the partner which of the current user's own items were
 * removed. launchDelete does the work on the IO dispatcher. For each item it checks the local
 * copy, picks a remote action from its type and sender, and deletes the local row. Media branches
 * call findLocalMediaPath to locate the downloaded file to remove. Back on the main thread, the
 * listener is called once for each key that was processed.
 */
package app.delete

import android.text.TextUtils
import app.callbacks.DeleteCallback
import app.emoticon.JsonUtils
import app.emoticon.MediaFiles
import app.notify.PartnerNotifier
import app.store.DataStore
import app.ui.AppPrefs
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.alravio.withu.model.Content
import com.alravio.withu.services.Downloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * Each instance is its own CoroutineScope backed by a private Job. A launched delete is tied to
 * that job rather than to any UI lifecycle.
 */
class ContentDeleter(val deleteList: List<Content?>, val listener: DeleteCallback?) :
    CoroutineScope {
    private val couples: CollectionReference = FirebaseFirestore.getInstance().collection("couples")
    /**
     * Read once at construction. The `!!` makes the constructor throw if the preference is absent,
     * so a deleter cannot exist without a room key.
     */
    private val coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey")!!
    private val localDb: DataStore = DataStore.getInstance()
    /**
     * Captured at construction. The `!!` uses below throw inside the per-item try when no user is
     * signed in, so each such item is skipped.
     */
    private val currentUser = FirebaseAuth.getInstance().currentUser
    private var job = Job()
    /**
     * Combining the job with Dispatchers.Main makes the body of launchDelete, and so every
     * listener callback, run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Maps a content to its downloaded file, or returns null. The folder depends on the type pair
     * and on whether the current user sent it. For example, cType 6 from the partner looks in
     * "media_type_video", and cType 2 sent by the user looks in "media_type_video_sent". Types
     * outside the four handled pairs always yield null.
     */
    private fun findLocalMediaPath(content: Content): String? {
        var filePath: String? = null
        var mFile: File?
        when (content.cType) {
            // video
            2, 6 -> {
                val fileName = MediaFiles.getStorageFileName(content.content)
                if (fileName != null) {
                    // The email comparison ignores letter case, matching the other sender checks
                    // in this class.
                    mFile = if (content.userEmail.equals(currentUser!!.email, ignoreCase = true)) {
                        MediaFiles.getMediaFile("media_type_video_sent", fileName)
                    } else {
                        MediaFiles.getMediaFile("media_type_video", fileName)
                    }
                    // A path is returned only for an existing file whose key Downloader does not
                    // report as queued. While a download is pending, null comes back even if a
                    // file is present.
                    if (mFile != null && mFile.exists() && !Downloader.isQueued(content.key)) {
                        filePath = mFile.absolutePath
                    }
                }
            }
            // image
            1, 5 -> {
                val fileName = MediaFiles.getStorageFileName(content.content)
                if (fileName != null) {
                    mFile = if (content.userEmail.equals(currentUser!!.email, ignoreCase = true)) {
                        MediaFiles.getMediaFile("media_type_image_sent", fileName)
                    } else {
                        MediaFiles.getMediaFile("media_type_image", fileName)
                    }
                    if (mFile != null && mFile.exists() && !Downloader.isQueued(content.key)) {
                        filePath = mFile.absolutePath
                    }
                }
            }
            // document
            14, 13 -> {
                val fileName = MediaFiles.getStorageFileName(content.content)
                if (fileName != null) {
                    mFile = if (content.userEmail.equals(currentUser!!.email, ignoreCase = true)) {
                        MediaFiles.getMediaFile("media_type_document_sent", fileName)
                    } else {
                        MediaFiles.getMediaFile("media_type_document", fileName)
                    }
                    if (mFile != null && mFile.exists() && !Downloader.isQueued(content.key)) {
                        filePath = mFile.absolutePath
                    }
                }
            }
            // audio
            3, 7 -> {
                val fileName = MediaFiles.getStorageFileName(content.content)
                if (fileName != null) {
                    mFile = if (content.userEmail.equals(currentUser!!.email, ignoreCase = true)) {
                        MediaFiles.getMediaFile("media_type_audio_sent", fileName)
                    } else {
                        MediaFiles.getMediaFile("media_type_audio", fileName)
                    }
                    if (mFile != null && mFile.exists() && !Downloader.isQueued(content.key)) {
                        filePath = mFile.absolutePath
                    }
                }
            }
        }

        return filePath
    }

    /**
     * Returns the launched Job so callers can join or cancel it. Results reach the caller only
     * through listener.onDeleted.
     */
    fun launchDelete(): Job {
        return launch {
            // All Firestore, Storage, file and local store work happens here, off the main thread.
            // Only the list of processed keys is handed back.
            val deleted: List<String>? = withContext(Dispatchers.IO) {
                val list = ArrayList<String>()
                for (content in deleteList) {
                    try {
                        // Items skipped by these checks are never deleted locally and never
                        // reported to the listener.
                        if (content == null || content.key == null) continue
                        if (content.cType == 12) continue
                        if (content.status == null) continue
                        // From here on, the local copy is used for status, type and links, not the
                        // object passed in deleteList.
                        var currentContent = localDb.getContentByKey(content.key)
                        if (currentContent == null) continue
                        if (!MediaFiles.isValidString(currentContent.key)) continue

                        // Remote cleanup runs only for delivered or seen items. Items with any
                        // other status are still removed from the local store below.
                        if (currentContent.status.equals(
                                "delivered",
                                ignoreCase = true
                            ) || currentContent.status.equals("seen", ignoreCase = true)
                        ) {
                            // Because && binds tighter than ||, the sender check applies only to
                            // cType 14. Types 3, 2 and 1 enter this branch whoever sent them.
                            if (currentContent.cType == 3 || currentContent.cType == 2 || currentContent.cType == 1 ||
                                currentContent.cType == 14 && currentContent.userEmail.equals(
                                    currentUser!!.email,
                                    ignoreCase = true
                                )
                            ) {
                                // Items carrying this fixed sub_content marker have no local file
                                // or Storage object removed here. Only their memories document is
                                // deleted.
                                if (currentContent.sub_content != null && currentContent.sub_content.equals(
                                        "GIF_#0?89~3_1~23^0?4#",
                                        ignoreCase = true
                                    )
                                ) {
                                    couples.document(coupleRoomKey)
                                        .collection("memories").document(currentContent.key).delete()
                                } else {
                                    // If getReferenceFromUrl throws on a malformed link, the rest
                                    // of this block, including the memories delete, is skipped.
                                    // The local delete below still runs.
                                    try {
                                        var file = findLocalMediaPath(currentContent)
                                        if (file != null && file.length > 0) {
                                            MediaFiles.deleteFileSafely(file)
                                        }
                                        if (MediaFiles.isValidString(currentContent.thumbnail)) {
                                            // Only links with this Storage prefix are deleted
                                            // remotely. Other links are left as they are.
                                            if (currentContent.thumbnail.startsWith("https://firebasestorage.googleapis.com/")) {
                                                val storage: FirebaseStorage =
                                                    FirebaseStorage.getInstance()
                                                val storageRef: StorageReference =
                                                    storage.getReferenceFromUrl(currentContent.thumbnail)
                                                if (MediaFiles.isValidString(storageRef.path)) {
                                                    // The Storage and Firestore delete calls start tasks
                                                    // that are not awaited, so a remote failure does not
                                                    // reach these catch blocks.
                                                    storageRef.delete()
                                                }
                                            }

                                        }
                                        if (MediaFiles.isValidString(currentContent.content)) {
                                            if (currentContent.content.startsWith("https://firebasestorage.googleapis.com/")) {
                                                val storage: FirebaseStorage =
                                                    FirebaseStorage.getInstance()
                                                val storageRef: StorageReference =
                                                    storage.getReferenceFromUrl(currentContent.content)
                                                if (MediaFiles.isValidString(storageRef.path)) {
                                                    storageRef.delete()
                                                }
                                            }
                                        }
                                        // The shared document is removed for both partners.
                                        // Compare the update further down, which only marks it.
                                        couples.document(coupleRoomKey)
                                            .collection("memories").document(currentContent.key).delete()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } else if (currentContent.cType == 0 || currentContent.cType == 17 &&
                                currentContent.userEmail.equals(currentUser!!.email, ignoreCase = true)
                            ) {
                                couples.document(coupleRoomKey)
                                    .collection("memories").document(currentContent.key).delete()
                            } else if (currentContent.cType == 5 || currentContent.cType == 7 ||
                                currentContent.cType == 6 || currentContent.cType == 4 ||
                                currentContent.cType == 18 ||
                                currentContent.cType == 13 && !currentContent.userEmail.equals(
                                    currentUser!!.email,
                                    ignoreCase = true
                                )
                            ) {
                                // Only these types have local files in findLocalMediaPath. cType 4
                                // and 18 skip file removal and only get the delete_for mark.
                                if (currentContent.cType == 6 || currentContent.cType == 5 ||
                                    currentContent.cType == 7 || currentContent.cType == 13
                                ) {
                                    var file = findLocalMediaPath(currentContent)
                                    if (file != null && file.length > 0) {
                                        MediaFiles.deleteFileSafely(file)
                                    }
                                }
                                // Hide the memory only for the current user
                                couples.document(coupleRoomKey)
                                    .collection("memories").document(currentContent.key).update(
                                        "delete_for",
                                        currentUser!!.email
                                    )
                            }

                        }
                        // Runs for every content that passed the checks above, whatever its status.
                        localDb.deleteContent(currentContent.key)
                        // The key is recorded once the local delete has run, so it is reported
                        // even if the remote cleanup for it fails.
                        list.add(currentContent.key)
                    } catch (e: Exception) {
                        // A failure on one item is logged and the loop continues. That item's key
                        // is not added to the list.
                        e.printStackTrace()
                    }
                }

                // Tell the partner which of the own contents were deleted
                if (deleteList.isNotEmpty()) {
                    // Built from deleteList rather than the processed keys, and the email match
                    // here ignores letter case.
                    val deleteKeys = ArrayList<String?>()
                    // Items with a null or invalid key are left out. Items skipped during
                    // processing are still included if the current user sent them.
                    for (c in deleteList) {
                        if (c != null && MediaFiles.isValidString(c.key)) {
                            if (c.userEmail.equals(currentUser!!.email, ignoreCase = true)) {
                                deleteKeys.add(c.key)
                            }
                        }
                    }
                    if (deleteKeys.isNotEmpty()) {
                        // Keys are joined with commas. For example, own items "k1" and "k2"
                        // produce "k1,k2" under the single delete_event entry.
                        val keys = TextUtils.join(",", deleteKeys)
                        if (MediaFiles.isValidString(keys)) {
                            val map = HashMap<String, Any?>()
                            map["delete_event"] = keys.toString()
                            // Sent from the IO dispatcher before the listener is told anything,
                            // and only when at least one own key was found.
                            PartnerNotifier().sendPartnerNotification(
                                JsonUtils.toJson(
                                    map
                                )
                            )
                        }
                    }


                }

                return@withContext list
            }
            // The list holds keys in deleteList order. A duplicate item in deleteList that passed
            // the checks both times is reported twice.
            if (deleted != null && deleted.isNotEmpty()) {
                for (key in deleted) {
                    listener?.onDeleted(key)
                }
            }
        }
    }


}
