package com.alravio.withu.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.ui.AppPrefs
import app.ui.listeners.MultiTaskCompleteListener
import app.store.DataStore
import app.work.callbacks.StorageCleanupCompleteListener
import app.work.callbacks.StorageCleanupFailureListener
import observers.ImageCleanupFailureListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.core.MetadataCompleteListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.ListResult
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.alravio.withu.model.User
import java.util.concurrent.CountDownLatch

/**
 * Deletes the signed-in user's files under users/<uid> in Storage, starting with the images
 * folder.
 */
class StorageCleanupWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    @JvmField var user: FirebaseUser? = null
    @JvmField var preferences: DataStore? = null
    @JvmField var pendingFiles: MutableList<StorageReference> = arrayListOf()
    @JvmField var userProfile: User? = null
    // Listings (videos, thumbnails, audios, documents) finished so far
    var listingsDone: Int = 0
    // Counted down once the queue of listed files is empty, i.e. the cleanup has finished
    @JvmField val cleanupDone = CountDownLatch(1)

    override fun doWork(): ListenableWorker.Result {
        return try {
            user = FirebaseAuth.getInstance().currentUser
            preferences = DataStore.getInstance()

            // With no user or no locally stored profile, nothing is deleted and the result is
            // still success.
            if (user != null) {
                val roomKey: String? = AppPrefs.getString("coupleRoomKey")
                userProfile = preferences!!.getUserByUid(user!!.uid)

                if (userProfile != null) {
                    deleteImages()
                    cleanupDone.await()
                }
            }
            ListenableWorker.Result.success()
        } catch (error: Exception) {
            ListenableWorker.Result.failure()
        }
    }

    fun deleteImages() {
        val storage = FirebaseStorage.getInstance()
        val storageReference = storage.reference
        val listRef = storageReference.root.child("users").child(user!!.uid).child("images")

        // listAll runs asynchronously; doWork waits until the last queued file is handled.
        listRef.listAll()
            .addOnCompleteListener(MultiTaskCompleteListener(this, 4) as OnCompleteListener<ListResult>)
            .addOnFailureListener(ImageCleanupFailureListener (this, 3))
    }

    fun deleteVideos() {
        val storage = FirebaseStorage.getInstance()
        val storageReference = storage.reference
        val listRef = storageReference.root.child("users").child(user!!.uid).child("videos")

        // Each folder passes its own number to the shared listeners: 0 videos, 1 thumbnails, 2
        // audios, 3 documents.
        listRef.listAll()
            .addOnCompleteListener(StorageCleanupCompleteListener (this, 0) as OnCompleteListener<ListResult>)
            .addOnFailureListener(StorageCleanupFailureListener (this, 0))
    }

    fun deleteVideoThumbnails() {
        val storage = FirebaseStorage.getInstance()
        val storageReference = storage.reference
        // listAll is not recursive, so files in videos/thumb need this separate listing. They do
        // not appear in the videos listing.
        val listRef = storageReference.root.child("users").child(user!!.uid).child("videos").child("thumb")

        listRef.listAll()
            .addOnCompleteListener(StorageCleanupCompleteListener (this, 1) as OnCompleteListener<ListResult>)
            .addOnFailureListener(StorageCleanupFailureListener (this, 1))
    }

    fun deleteAudios() {
        val storage = FirebaseStorage.getInstance()
        val storageReference = storage.reference
        val listRef = storageReference.root.child("users").child(user!!.uid).child("audios")

        listRef.listAll()
            .addOnCompleteListener(StorageCleanupCompleteListener (this, 2) as OnCompleteListener<ListResult>)
            .addOnFailureListener(StorageCleanupFailureListener (this, 2))
    }

    fun deleteDocuments() {
        val storage = FirebaseStorage.getInstance()
        val storageReference = storage.reference
        val listRef = storageReference.root.child("users").child(user!!.uid).child("documents")

        listRef.listAll()
            .addOnCompleteListener(StorageCleanupCompleteListener (this, 3) as OnCompleteListener<ListResult>)
            .addOnFailureListener(StorageCleanupFailureListener (this, 3))
    }

    // Requests the metadata of the file at the head of the queue.
    fun deleteNextFile() {
        // The head is only read here, not removed. Calling this twice repeats the same file, and
        // an empty queue ends the cleanup.
        if (pendingFiles.isNotEmpty()) {
            val fileRef = pendingFiles[0]
            if (fileRef != null) {
                fileRef.metadata
                    .addOnCompleteListener(MetadataCompleteListener(fileRef, this, 2) as OnCompleteListener<StorageMetadata>)
                    .addOnFailureListener(StorageCleanupFailureListener (this, 4))
            }
        } else cleanupDone.countDown()
    }

    /**
     * Removing the head here and then starting the next file keeps requests strictly one at a
     * time. An empty queue is left alone.
     */
    fun advanceQueue() {
        if (pendingFiles.isNotEmpty()) {
            pendingFiles.removeAt(0)
            deleteNextFile()
        }
    }

    // A failed listing reports to both its complete and its failure listener, so only the first
    // report of each listing moves the cleanup on to the next folder.
    fun onFirstListingDone() { if (listingsDone == 0) { listingsDone = 1; deleteVideoThumbnails() } }

    fun onSecondListingDone() { if (listingsDone == 1) { listingsDone = 2; deleteAudios() } }

    fun onThirdListingDone() { if (listingsDone == 2) { listingsDone = 3; deleteDocuments() } }

    // With every folder listed, the queued files are deleted one at a time.
    fun onFourthListingDone() { if (listingsDone == 3) { listingsDone = 4; deleteNextFile() } }

    // The metadata of the head file could not be read: that file is skipped.
    fun onOtherTaskFailed() = advanceQueue()
}
