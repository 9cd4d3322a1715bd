/*
 * Runs as a WorkManager job that copies a profile picture into the signed-in user's Firebase
 * Storage area. doWork reads the "dp" input string and passes it to uploadProfilePhoto, which
 * downloads it over HTTP, decodes it to a Bitmap, re-encodes it as PNG and uploads the bytes under
 * users/<uid>/images. The upload is chained to a MediaUrlContinuation and then to a
 * MultiTaskCompleteListener bound to this worker. doWork sets userStorageRef before the upload
 * needs it; with no signed-in user nothing is uploaded and success is still returned.
 */
package com.alravio.withu.workers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.listeners.MediaUrlContinuation
import app.store.DataStore
import app.ui.listeners.MultiTaskCompleteListener
import app.emoticon.MediaFiles
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

class SocialImageUploadWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    @JvmField var user: FirebaseUser? = null
    @JvmField var preferences: DataStore? = null
    var userStorageRef: StorageReference? = null

    override fun doWork(): ListenableWorker.Result {
        return try {
            user = FirebaseAuth.getInstance().currentUser
            preferences = DataStore.getInstance()
            if (user != null) {
                val inputData = getInputData()
                val storage = FirebaseStorage.getInstance()
                val storageReference = storage.reference
                userStorageRef = storageReference.root.child("users").child(user!!.uid)

                uploadProfilePhoto(inputData.getString("dp"))
            }
            ListenableWorker.Result.success()
        } catch (e : Exception) {
            ListenableWorker.Result.failure()
        }
    }

    fun uploadProfilePhoto(image: String?) {
        // Input that MediaFiles.isValidString rejects is skipped without error, so doWork still
        // reports success.
        if (MediaFiles.isValidString(image)) {
            val fileUri = Uri.parse(image)
            var bitmap: Bitmap? = null
            var fetchImage: HttpURLConnection? = null

            try {
                // Any download error is passed on to doWork, which then reports failure.
                fetchImage = URL(fileUri.toString()).openConnection() as HttpURLConnection
                fetchImage.doInput = true
                fetchImage.connect()

                val input = fetchImage.inputStream
                // use closes the stream even if decoding throws. decodeStream returns null for
                // data it cannot decode, and that null bitmap leads to no upload below.
                bitmap = input.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                throw e
            } finally {
                fetchImage?.disconnect()
            }

            // With a clock reading of 1234 ms, the name is IMG_SOCIAL_DP1234_.png.
            val fileName = StringBuilder().append("IMG_SOCIAL_DP").append(System.currentTimeMillis()).append("_.png").toString()
            val output = ByteArrayOutputStream()

            if (bitmap != null) {
                // PNG is lossless, so the encoder ignores the quality value 80.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, output)
                val data = output.toByteArray()
                // The pixels are already copied into data, so the bitmap can be freed before the
                // upload starts.
                bitmap.recycle()

                val mediaFile = userStorageRef!!.child("images/$fileName")
                val upload = mediaFile.putBytes(data)

                // The continuation runs only after putBytes finishes and yields a Task<Uri>, which
                // is what the completion listener then receives.
                upload.continueWithTask(MediaUrlContinuation(mediaFile, 3) as Continuation<UploadTask.TaskSnapshot, Task<Uri>>)
                    .addOnCompleteListener(MultiTaskCompleteListener(this, 3) as OnCompleteListener<Uri>)
            }
        }
    }
}
