/*
 * Runs as a WorkManager job that copies the Firestore "stickers" collection into the local
 * DataStore. doWork requests the "updateCount" document and hands it to a DispatchSuccessListener
 * bound to this worker. From then on, processNextSticker and saveNextChild drain two shared
 * queues, pendingStickers and pendingChildDocs. Each sticker is saved as a top-level Sticker, its
 * "child" subcollection is requested for a SuccessHandlerListener, and its children are saved
 * before the next sticker is taken. An empty sticker queue posts
 * "com.example.withu.message.sticker" on EventBus, and an error while starting a request posts a
 * false "fetch_server_restore_complete" on "com.example.withu.restore".
 */
package com.alravio.withu.workers

import android.content.Context
import android.content.Intent
import com.alravio.withu.modules.emoticongifkeyboard.stickers.StickerParser
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.listeners.SuccessHandlerListener
import app.store.DataStore
import app.ui.listeners.DispatchSuccessListener
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.alravio.withu.application.WITHU
import com.alravio.withu.model.EventIntent
import com.alravio.withu.modules.emoticongifkeyboard.stickers.Sticker
import org.greenrobot.eventbus.EventBus

class StickerFetchWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    @JvmField var stickersRef: CollectionReference? = null
    @JvmField var stickerStore: DataStore? = null
    var pendingStickers: MutableList<DocumentSnapshot> = arrayListOf()
    @JvmField var pendingChildDocs: MutableList<DocumentSnapshot> = arrayListOf()
    var destructor: StickerParser? = null
    lateinit var broadcastIntent: Intent

    override fun doWork(): ListenableWorker.Result {
        stickerStore = DataStore.getInstance()
        stickersRef = FirebaseFirestore.getInstance().collection("stickers")
        val context = WITHU.getInstance()
        destructor = StickerParser(context)

        return try {
            // The inner catch turns a failure to start the request into a broadcast, so doWork
            // still returns success; the outer catch only sees an exception thrown by that
            // broadcast.
            try {
                stickersRef!!.document("updateCount").get()
                    .addOnSuccessListener(DispatchSuccessListener (this, 3))
            } catch (e : Exception) {
                broadcastFlag("fetch_server_restore_complete", "com.example.withu.restore")
            }
            ListenableWorker.Result.success()
        } catch (e : Exception) {
            ListenableWorker.Result.failure()
        }
    }

    // Saves queued sticker documents one at a time and requests each sticker's child documents.
    fun processNextSticker() {
        if (pendingStickers.isNotEmpty()) {
            // The head is removed as it is read, so every call consumes exactly one queued
            // document.
            val sticker = pendingStickers[0]
            pendingStickers.removeAt(0)
            if (sticker != null) {
                // destructor is set in doWork, so calling this before doWork has run throws
                // IllegalStateException here.
                checkNotNull(destructor)
                // Missing documents and the "updateCount" document, matched without regard to
                // case, produce no model, and a missing tag becomes the text "null".
                val stickerModel = if (sticker.exists() && !sticker.id.equals("updateCount", ignoreCase = true)) {
                    Sticker(sticker.id, sticker.getString("stickerUrl"), sticker.getString("tag") ?: "null", true)
                } else null
                if (stickerModel != null) {
                    // The parent is saved before its children are requested, so it stays stored
                    // even if the child request cannot be started.
                    stickerStore!!.saveSticker(stickerModel)
                    try {
                        stickersRef!!.document(stickerModel.sid).collection("child").get()
                            .addOnSuccessListener(SuccessHandlerListener (this, stickerModel, 3))
                    } catch (e : Exception) {
                        broadcastFlag("fetch_server_restore_complete", "com.example.withu.restore")
                    }
                } else processNextSticker()
            } else processNextSticker()
        } else {
            // The end signal carries no extras; only its action marks the sticker queue as
            // drained.
            broadcastIntent = Intent("com.example.withu.message.sticker")
            EventBus.getDefault().post(EventIntent(broadcastIntent))
        }
    }

    // Saves the queued child documents of the given sticker, then moves on to the next sticker.
    fun saveNextChild(stickerModel: Sticker) {
        if (pendingChildDocs.isNotEmpty()) {
            val child = pendingChildDocs[0]
            pendingChildDocs.removeAt(0)
            if (child != null) {
                checkNotNull(destructor)
                val childModel = if (child.exists()) {
                    // A child keeps its parent's sid and is saved with false as its last argument,
                    // where the parent uses true.
                    Sticker(stickerModel.sid, child.getString("stickerUrl"), child.getString("tag") ?: "null", false)
                } else null
                if (childModel != null) stickerStore!!.saveSticker(childModel)
            }
            // Recursion happens after every child, saved or not, and once the child queue is empty
            // control goes back to the sticker queue.
            saveNextChild(stickerModel)
        } else processNextSticker()
    }

    fun broadcastFlag(key: String, event: String) {
        broadcastIntent = Intent(event)
        // The given key is always set to false, so this method only ever reports a fetch that did
        // not finish.
        broadcastIntent.putExtra(key, false)
        EventBus.getDefault().post(EventIntent(broadcastIntent))
    }
}
