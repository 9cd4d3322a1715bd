/*
 * Makes Glide load URLs through an OkHttp client carrying ProgressInterceptor.instance, and load
 * Firebase Storage references through FirebaseImageLoader. ProgressResponseBody routes a
 * response's bytes through ProgressSource, which reports them to a ProgressListener.
 * ProgressDispatcher is that listener: it finds the ProgressCallback registered under the URL
 * string in shared static maps and posts a ProgressRunnable to the main thread when the scaled
 * percentage changes.
 */
package com.alravio.withu.modules.glide

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.Registry
import com.firebase.ui.storage.images.FirebaseImageLoader
import com.google.firebase.storage.StorageReference
import okio.BufferedSource
import okio.Okio
import app.glide2.ProgressInterceptor
import app.glide2.ProgressRunnable
import java.io.InputStream
import java.util.WeakHashMap
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

class WithUGlideModule : app.glide.BaseGlideModule() {

    override fun applyOptions(context: Context, builder: com.bumptech.glide.GlideBuilder) {

    }

    override fun registerComponents(context: Context, glide: com.bumptech.glide.Glide, registry: Registry) {
        val builder = OkHttpClient.Builder()
        builder.interceptors().add(ProgressInterceptor.instance)
        val client = builder.build()
        // replace swaps Glide's default GlideUrl-to-InputStream loader for this client; append
        // adds StorageReference as a further model type.
        registry.replace(GlideUrl::class.java, InputStream::class.java, com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(client))
        registry.append(StorageReference::class.java, InputStream::class.java, FirebaseImageLoader.Factory())
    }

    interface ProgressCallback {
        fun getProgressScale(): Float
        fun onProgress(bytesRead: Long, expectedLength: Long)
    }

    interface ProgressListener {
        fun update(url: HttpUrl, bytesRead: Long, contentLength: Long)
    }

    class ProgressDispatcher : ProgressListener {
        private val mainHandler = Handler(Looper.getMainLooper())

        override fun update(url: HttpUrl, bytesRead: Long, contentLength: Long) {
            val key = url.toString()
            // Both maps are read and changed here under the lock on listeners, so concurrent loads
            // don't interleave their updates.
            synchronized(listeners) {
                val listener = listeners[key] ?: return
                // Once bytesRead reaches contentLength the URL's entries are dropped, but the
                // callback already fetched still gets this final update.
                if (contentLength <= bytesRead) {
                    listeners.remove(key)
                    lastPercent.remove(key)
                }
                val progressScale = listener.getProgressScale()
                var update = false
                // Example: 500 of 1000 bytes gives 50 with scale 1 and 25 with scale 2; a post
                // happens only when that whole number differs from the stored one. Zero scale,
                // zero bytes or a finished read always post.
                if (progressScale != 0.0f && bytesRead != 0L && contentLength != bytesRead) {
                    val percent = (bytesRead * 100.0f / contentLength / progressScale).toLong()
                    if (percent != lastPercent[key]) {
                        lastPercent[key] = percent
                        update = true
                    }
                } else {
                    update = true
                }
                if (update) {
                    mainHandler.post(ProgressRunnable(listener, bytesRead, contentLength))
                }
            }
        }

        companion object {
            val listeners = WeakHashMap<String, ProgressCallback>()
            val lastPercent = WeakHashMap<String, Long>()
        }
    }

    class ProgressResponseBody(val request: HttpUrl, val responseBody: ResponseBody?, val listener: ProgressListener) : ResponseBody() {

        var bufferedSource: BufferedSource? = null

        /**
         * Built once and cached, so repeated source() calls share one buffer and one running total
         * instead of counting the bytes again.
         */
        override fun source(): BufferedSource {
            if (bufferedSource == null) {
                this.bufferedSource = Okio.buffer(
                    ProgressSource(
                        responseBody!!.source(),
                        this
                    )
                )
            }
            return bufferedSource!!
        }

        override fun contentLength(): Long {
            return responseBody!!.contentLength()
        }

        override fun contentType(): MediaType? {
            return responseBody!!.contentType()
        }
    }
}
