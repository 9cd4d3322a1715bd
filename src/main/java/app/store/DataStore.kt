package app.store

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.firebase.auth.FirebaseAuth
import com.alravio.withu.R
import com.alravio.withu.application.WITHU
import com.alravio.withu.model.Alert
import com.alravio.withu.model.AlertEntityInfo
import com.alravio.withu.model.Content
import com.alravio.withu.model.ContentEntityInfo
import com.alravio.withu.model.Download
import com.alravio.withu.model.DownloadEntityInfo
import com.alravio.withu.model.Event
import com.alravio.withu.model.EventEntityInfo
import com.alravio.withu.model.Note
import com.alravio.withu.model.NoteEntityInfo
import com.alravio.withu.model.User
import com.alravio.withu.model.UserEntityInfo
import com.alravio.withu.modules.commons.views.MyTextView
import com.alravio.withu.modules.emoticongifkeyboard.stickers.Sticker
import com.alravio.withu.modules.emoticongifkeyboard.stickers.StickerEntityInfo

import app.adapters.AppUtils
import app.adapters.MediaHelpers
import app.ui.AppPrefs
import text.TextChecks

import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer

import io.objectbox.BoxStore

import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.LinkOption.NOFOLLOW_LINKS
import java.nio.file.Path
import java.nio.file.attribute.DosFileAttributeView
import java.nio.file.attribute.PosixFileAttributeView
import java.nio.file.attribute.PosixFilePermission
import java.nio.file.attribute.PosixFilePermission.GROUP_EXECUTE
import java.nio.file.attribute.PosixFilePermission.GROUP_READ
import java.nio.file.attribute.PosixFilePermission.GROUP_WRITE
import java.nio.file.attribute.PosixFilePermission.OTHERS_EXECUTE
import java.nio.file.attribute.PosixFilePermission.OTHERS_READ
import java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE
import java.nio.file.attribute.PosixFilePermission.OWNER_EXECUTE
import java.nio.file.attribute.PosixFilePermission.OWNER_READ
import java.nio.file.attribute.PosixFilePermission.OWNER_WRITE
import java.util.ArrayList
import java.util.Calendar
import java.util.HashSet
import java.util.Locale

import observers.DataListener
import observers.DataObserver

import net.lingala.zip4j.exception.ZipException

import net.lingala.zip4j.model.ExcludeFileFilter
import net.lingala.zip4j.model.ZipParameters

import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor as Descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor as Container

import net.lingala.zip4j.util.InternalZipConstants

import helpers.EventPoster

import org.greenrobot.eventbus.EventBus

import callback.DialogCallback

import runtime.Checks

import extensions.applyColorFilter
import extensions.getLinkTextColor
import extensions.updateTextColors

import ids.ResourceIds

/**
 * Saves and looks up the app's entities in the ObjectBox [BoxStore]. The companion also holds
 * helpers for file attributes and entry names used when zipping, and for styling dialogs.
 */
class DataStore {
    /**
     * Each construction assigns the shared companion boxStore from the WITHU application, and
     * getInstance is the path that constructs one. Because boxStore is lateinit, every instance
     * method, and any outside read of DataStore.boxStore made before the first getInstance call,
     * throws UninitializedPropertyAccessException.
     */
    init {
        boxStore = WITHU.getInstance().store
        val c = Calendar.getInstance()
        c.add(Calendar.MONTH, 2)
    }

    /**
     * Reads the "partnerEmail" preference and gives true only when three things hold: the
     * preference has text, the email query returns a User, and that user's isSubscribed is set. A
     * missing or blank preference, no stored user or an unsubscribed user all give false.
     */
    val isPartnerSubscribed: Boolean
        get() {
            var subscribed = false
            val email = AppPrefs.getStringPrefOrNull("partnerEmail")
            if (TextChecks.hasText(email)) {
                val userBuilder = boxStore.j(User::class.java).query()
                userBuilder.t(UserEntityInfo.emailProperty, email)
                val user = userBuilder.c().t() as User?
                if (user != null && user.isSubscribed) {
                    subscribed = true
                }
            }
            return subscribed
        }

    /**
     * Same steps as isPartnerSubscribed, but keyed on the "mineEmail" preference. The two getters
     * differ only in which stored email is looked up.
     */
    val isMineSubscribed: Boolean
        get() {
            var subscribed = false
            val email = AppPrefs.getStringPrefOrNull("mineEmail")
            if (TextChecks.hasText(email)) {
                val userBuilder = boxStore.j(User::class.java).query()
                userBuilder.t(UserEntityInfo.emailProperty, email)
                val user = userBuilder.c().t() as User?
                if (user != null && user.isSubscribed) {
                    subscribed = true
                }
            }
            return subscribed
        }

    /**
     * This adds a new [Content] to database or updates an existing one by the same [Content.key].
     *
     * @param content : [Content] which we wish to save in database
     * @param newMsg : whether to insert the content when no stored one has the same key.
     * @return true if the content was inserted as a new one.
     */
    fun saveContent(content: Content?, newMsg: Boolean) : Boolean {
        // A null content or a null key stores nothing and returns false. When the key query
        // returns a stored record, the incoming object takes its id, so put replaces that record,
        // and the method still returns false. Only a fresh insert returns true. Example: with
        // newMsg = false and no match, nothing is written at all.
        if (content != null && content.key != null) {
            val contentBox = boxStore.j(Content::class.java)
            val contentBuilder = contentBox.query()
            contentBuilder.t(ContentEntityInfo.keyProperty, content.key)
            val existingContent = contentBuilder.c().t() as Content?
            if (existingContent != null) {
                content.setId(existingContent.id)
                contentBox.put(content)
            } else {
                if (newMsg) {
                    // An id of 0 makes ObjectBox assign a fresh id on put. Without this, an id
                    // already carried on the incoming object could overwrite an unrelated record.
                    content.setId(0)
                    contentBox.put(content)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Acts only when the query built from the key and the "delivered" and "seen" status conditions
     * returns a stored Content. Without a match, nothing is written or posted. On a match, put
     * writes the whole incoming object under the stored id, so fields the caller left unset are
     * stored as they are.
     */
    fun sendDeliveryReceipt(content: Content?) {
        if (content != null && content.key != null) {
            val contentBox = boxStore.j(Content::class.java)
            val contentBuilder = contentBox.query()
            contentBuilder.t(ContentEntityInfo.keyProperty, content.key)
            // n(2) joins the next condition with AND, n(3) with OR
            contentBuilder.n(2)
            contentBuilder.I(ContentEntityInfo.statusProperty, "delivered")
            contentBuilder.n(2)
            contentBuilder.I(ContentEntityInfo.statusProperty, "seen")
            val existingContent = contentBuilder.c().t() as Content?
            if (existingContent != null) {
                content.status = "delivered"
                content.progress = 101
                content.setId(existingContent.id)
                contentBox.put(content)
                // The intent is built only after the put, so whatever receives the "chat_receipt"
                // action through EventPoster and the default EventBus finds the record already
                // marked delivered. The "key" extra is taken from the stored record.
                val intent = Intent()
                intent.action = "com.example.withu.message.chat_receipt"
                intent.putExtra("key", existingContent.key)
                EventPoster.post(intent, EventBus.getDefault())
            }
        }
    }

    /**
     * Follows the same pattern as sendDeliveryReceipt, but its query uses the "sent", "seen",
     * "pending" and "failed" status conditions. On a match, the incoming content is stored as
     * "sent", with progress 101, under the matched id.
     */
    fun sendUploadCompleted(content: Content?) {
        if (content != null && content.key != null) {
            val contentBox = boxStore.j(Content::class.java)
            val contentBuilder = contentBox.query()
            contentBuilder.t(ContentEntityInfo.keyProperty, content.key)
            contentBuilder.n(2)
            contentBuilder.I(ContentEntityInfo.statusProperty, "sent")
            contentBuilder.n(2)
            contentBuilder.I(ContentEntityInfo.statusProperty, "seen")
            contentBuilder.n(2)
            contentBuilder.t(ContentEntityInfo.statusProperty, "pending")
            contentBuilder.n(3)
            contentBuilder.t(ContentEntityInfo.statusProperty, "failed")
            val existingContent = contentBuilder.c().t() as Content?
            if (existingContent != null) {
                content.status = "sent"
                content.progress = 101
                content.setId(existingContent.id)
                contentBox.put(content)
                // The extras carry status "upload_completed", progress -1 and the stored key as
                // "upload_task_id". The intent is posted only after the put, so receivers see the
                // stored "sent" state.
                val intent = Intent()
                intent.action = "com.example.withu.upload.progress.action"
                intent.putExtra("upload_status", "upload_completed")
                intent.putExtra("upload_current_progress", -1)
                intent.putExtra("upload_task_id", existingContent.key)
                EventPoster.post(intent, EventBus.getDefault())
            }
        }
    }

    /**
     * This saves a new [Download] to database or updates an existing one.
     *
     * @param download : [Download] which we wish to save in database
     */
    fun saveDownload(download: Download) {
        // Unlike saveContent, there is no null check and no insert flag, so a Download is always
        // written. It replaces the record the key query returns, or is inserted under id 0 so that
        // ObjectBox assigns a new id.
        val downloadBox = boxStore.j(Download::class.java)
        val downloadBuilder = downloadBox.query()
        downloadBuilder.t(DownloadEntityInfo.keyProperty, download.key)
        val existingDownload = downloadBuilder.c().t() as Download?
        if (existingDownload != null) {
            download.id = existingDownload.id
        } else {
            download.id = 0L
        }
        downloadBox.put(download)
    }

    /**
     * This saves a new [Event] to database or updates an existing one.
     *
     * @param event : [Event] which we wish to save in database
     * @param newEvent : whether to insert the event when no stored one has the same key
     * @return true if the event was inserted as a new one.
     */
    fun saveEvent(event: Event?, newEvent: Boolean): Boolean {
        // A null event or a null key stores nothing and returns false. A key match updates in
        // place and also returns false. True is returned only for a fresh insert, which needs
        // newEvent and no result from the content, eDate and eType query. Example: an event
        // arriving with a new key but the same content, eDate and eType as a stored one is not
        // stored.
        if (event != null && event.key != null) {
            val eventBox = boxStore.j(Event::class.java)
            val eventBuilder = eventBox.query()
            eventBuilder.t(EventEntityInfo.keyProperty, event.key)
            val existingEvent = eventBuilder.c().t() as Event?
            if (existingEvent != null) {
                event.setId(existingEvent.id)
                eventBox.put(event)
            } else {
                if (newEvent) {
                    // only insert when no event with the same content, date and type is stored
                    val queryBuilder = eventBox.query()
                    queryBuilder.t(EventEntityInfo.contentProperty, event.content)
                    queryBuilder.r(EventEntityInfo.eDateProperty, event.geteDate())
                    queryBuilder.r(EventEntityInfo.eTypeProperty, event.geteType())
                    val check = queryBuilder.c().t() as Event?
                    if (check == null) {
                        event.setId(0)
                        eventBox.put(event)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * This saves a new [Note] to database or updates an existing one.
     *
     * @param note : [Note] which we wish to save in database
     * @param newNote : whether the note gets a new id when no stored one has the same key
     * @return true if the note was stored as a new one.
     */
    fun saveNote(note: Note?, newNote: Boolean): Boolean {
        // Unlike saveContent, a non-null note is always put, even when the key query finds nothing
        // and newNote is false; in that case it keeps whatever noteId it already carries. The
        // result is true only when there was no match and newNote reset noteId to 0. It reports a
        // fresh insert, not whether anything was written.
        var uploadStatus = false
        if (note != null) {
            val noteBox = boxStore.j(Note::class.java)
            val noteBuilder = noteBox.query()
            noteBuilder.t(NoteEntityInfo.keyProperty, note.key)
            val existingNote = noteBuilder.c().t() as Note?
            if (existingNote != null) {
                note.noteId = existingNote.noteId
            } else {
                if (newNote) {
                    note.noteId = 0
                    uploadStatus = true
                }
            }
            noteBox.put(note)
        }
        return uploadStatus
    }

    /**
     * Stickers are matched through the stickerUrl and isParent properties rather than a key. A
     * match reuses the stored id so put replaces it; otherwise id 0 inserts a new record.
     */
    fun saveSticker(sticker: Sticker) {
        val stickerBox = boxStore.j(Sticker::class.java)
        val stickerBuilder = stickerBox.query()
        stickerBuilder.t(StickerEntityInfo.stickerUrlProperty, sticker.stickerUrl)
        stickerBuilder.w(StickerEntityInfo.isParentProperty, sticker.isParent)
        val existingSticker = stickerBuilder.c().t() as Sticker?
        sticker.isSelected = false
        if (existingSticker != null) {
            sticker.setId(existingSticker.id)
        } else {
            sticker.setId(0)
        }
        stickerBox.put(sticker)
    }

    fun saveUser(user: User?) {
        // A user without text in both email and uid is ignored without any write. On a match from
        // the email and uid query, the user takes the stored id and put overwrites that record.
        // Otherwise id 0 inserts a new one.
        if (user != null && TextChecks.hasText(user.email) && TextChecks.hasText(user.uid)) {
            val userBox = boxStore.j(User::class.java)
            val userBuilder = userBox.query()
            //check if user exists with both provided email and uid.
            userBuilder.t(UserEntityInfo.emailProperty, user.email)
            userBuilder.n(2)
            userBuilder.t(UserEntityInfo.uidProperty, user.uid)
            val existingUser = userBuilder.c().t() as User?
            if (existingUser != null) {
                user.setId(existingUser.id)
            } else {
                user.setId(0)
            }
            userBox.put(user)
        }
    }

    /**
     * This deletes the [Content] from database.
     * @param key: identifier of the [Content] that we wish to delete
     */
    fun deleteContent(key: String) {
        // Nothing is removed when the key query returns no Content. Only the single record the
        // query returns is removed.
        val contentBox = boxStore.j(Content::class.java)
        val contentBuilder = contentBox.query()
        contentBuilder.t(ContentEntityInfo.keyProperty, key)
        val existingContent = contentBuilder.c().t() as Content?
        if (existingContent != null) {
            contentBox.remove(existingContent)
        }
    }

    /**
     * This deletes the [Event] from database.
     * @param key: identifier of the [Event] that we wish to delete
     */
    fun deleteEvent(key: String) {
        val eventBox = boxStore.j(Event::class.java)
        val eventBuilder = eventBox.query()
        eventBuilder.t(EventEntityInfo.keyProperty, key)
        val existingEvent = eventBuilder.c().t() as Event?
        existingEvent?.let {
            val eventKey = it.key
            if (FirebaseAuth.getInstance().currentUser != null) {
                //remove the alert stored for this event
                val alertBox = boxStore.j(Alert::class.java)
                val alertBuilder = alertBox.query()
                alertBuilder.t(AlertEntityInfo.nidKeyProperty, eventKey)
                val existingAlert = alertBuilder.c().t() as Alert?
                existingAlert?.let {
                    alertBox.remove(it)
                }
            }
            // The event itself is removed whether or not a user is signed in, after any alert
            // removal.
            eventBox.remove(it)
        }
    }

    /**
     * This deletes the [Note] from database.
     * @param key: identifier of the [Note] that we wish to delete
     */
    fun deleteNote(key: String) {
        val noteBox = boxStore.j(Note::class.java)
        val noteBuilder = noteBox.query()
        noteBuilder.t(NoteEntityInfo.keyProperty, key)
        val existingNote = noteBuilder.c().t() as Note?
        existingNote?.let {
            noteBox.remove(it)
        }
    }

    /** Deletes the [Download] of this content key, if one is stored. */
    fun deleteDownload(key: String) {
        // Nothing is removed when no Download is returned for the key.
        val downloadBuilder = boxStore.j(Download::class.java).query()
        downloadBuilder.t(DownloadEntityInfo.keyProperty, key)
        (downloadBuilder.c().t() as Download?)?.let { boxStore.j(Download::class.java).remove(it) }
    }

    /**
     * Built from a query with no conditions, and run again on every access, so the list reflects
     * the database at the time of reading.
     */
    val allDownloads: MutableList<Download>
        get() = boxStore.j(Download::class.java).query().c().q()

    /**
     * A getter rather than a stored field, so each access builds and runs a new query on the
     * "pending" status and the timestamp property.
     */
    val pendingContent: MutableList<Content>?
        get() {
            val builder = boxStore.j(Content::class.java).query()
            builder.t(ContentEntityInfo.statusProperty, "pending")
            builder.U(ContentEntityInfo.timestampProperty, 0)
            return builder.c().q()
        }

    /**
     * The cType values 4, 18, 5, 6, 7, 13, 0, 17, 1, 3, 2 and 14 appear in the same order in
     * getLatestContent and getLatestTimestamp. unseenContents uses only the first six. A change to
     * this type list needs the same edit in each of these queries. postTimestamp is then applied
     * to the timestamp property after the type conditions.
     */
    fun getContentSince(postTimestamp: Long): List<Content>? {
        val builder = boxStore.j(Content::class.java).query()
        builder.r(ContentEntityInfo.cTypeProperty, 4L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 18L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 5L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 6L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 7L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 13L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 0L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 17L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 1L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 3L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 2L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 14L)
        builder.n(2)
        builder.y(ContentEntityInfo.timestampProperty, postTimestamp)
        builder.U(ContentEntityInfo.timestampProperty, 1)
        return builder.c().q()
    }

    /**
     * The "partnerFCMToken" preference is the fallback, and it may itself be null. It is returned
     * when email is null, when no user is found for the email, or when the found user's fcmToken
     * has no text. The email argument decides which stored user supplies the token.
     */
    fun getPartnerFcmToken(email: String?): String? {
        var token = AppPrefs.getStringPrefOrNull("partnerFCMToken")
        if (email != null) {
            val userBuilder = boxStore.j(User::class.java).query()
            userBuilder.t(UserEntityInfo.emailProperty, email)
            val user = userBuilder.c().t() as User?
            if (user != null && TextChecks.hasText(user.fcmToken)) {
                token = user.fcmToken
            }
        }
        return token
    }

    /**
     * A null uid returns null without running a query. Otherwise the result is whatever user the
     * uid query returns, or null.
     */
    fun getUserByUid(uid: String?) : User? {
        var user : User? = null
        uid?.let{
            val query = boxStore.j(User::class.java).query()
            query.t(UserEntityInfo.uidProperty, uid)
            user = query.c().t() as User?
        }
        return user
    }

    /**
     * A null email returns null without running a query. This mirrors getUserByUid, but on the
     * email property.
     */
    fun getUserByEmail(email: String?) : User? {
        var user : User? = null
        email?.let{
            val query = boxStore.j(User::class.java).query()
            query.t(UserEntityInfo.emailProperty, email)
            user = query.c().t() as User?
        }
        return user
    }

    /**
     * A blank or null key returns null without a query, the same result as an unknown key.
     */
    fun getContentByKey(key: String?): Content? {
        if (TextChecks.hasText(key)) {
            val msgBuilder = boxStore.j(Content::class.java).query()
            msgBuilder.t(ContentEntityInfo.keyProperty, key)
            val existingContent = msgBuilder.c().t() as Content?
            if (existingContent != null) {
                return existingContent
            }
        }
        return null
    }

    /**
     * Returns an empty list, never null, when the key is blank or unknown. Otherwise the query
     * results built from the anchor's timestamp and the "seen" status come first. The anchor
     * content itself is appended last unless its status equals "seen". Example: an anchor with
     * status "sent" and two query results gives three items, with the anchor at index 2.
     */
    fun getContentsAfter(key: String?): MutableList<Content>? {
        val contents = mutableListOf<Content>()
        if (TextChecks.hasText(key)) {
            val existingContent = getContentByKey(key)
            if (existingContent != null) {
                val msgBuilder = boxStore.j(Content::class.java).query()
                msgBuilder.z(ContentEntityInfo.timestampProperty, existingContent.timestamp)
                msgBuilder.I(ContentEntityInfo.statusProperty, "seen")
                val list = msgBuilder.c().q()
                if (list.isNullOrEmpty()) {
                    contents.clear()
                } else {
                    contents.addAll(list)
                }
                if (!existingContent.status.equals("seen")) {
                    contents.add(existingContent)
                }
            }
        }
        return contents
    }

    /**
     * Uses the same type list as getContentSince, with latestTimeStamp on the timestamp property.
     * The results are read with the arguments 0 and 30 rather than through the unbounded call that
     * getContentSince uses.
     */
    fun getLatestContent(latestTimeStamp: Long): MutableList<Content>? {
        val builder = boxStore.j(Content::class.java).query()
        builder.r(ContentEntityInfo.cTypeProperty, 4L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 18L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 5L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 6L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 7L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 13L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 0L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 17L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 1L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 3L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 2L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 14L)
        builder.n(2)
        builder.z(ContentEntityInfo.timestampProperty, latestTimeStamp)
        builder.U(ContentEntityInfo.timestampProperty, 1)
        return builder.c().r(0L, 30L)
    }

    /**
     * Returns the timestamp of the Content this query yields over the shared type list. When
     * nothing matches, it returns the current wall-clock time, so an empty database still gives a
     * usable time instead of null.
     */
    fun getLatestTimestamp(): Long {
        val builder = boxStore.j(Content::class.java).query()
        builder.r(ContentEntityInfo.cTypeProperty, 4L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 18L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 5L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 6L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 7L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 13L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 0L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 17L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 1L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 3L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 2L)
        builder.n(3)
        builder.r(ContentEntityInfo.cTypeProperty, 14L)
        builder.U(ContentEntityInfo.timestampProperty, 0)
        val recent = builder.c().t() as Content?
        if (recent != null) {
            return recent.timestamp
        }
        return System.currentTimeMillis()
    }

    /**
     * Returns null when no note matches. Unlike getContentByKey, the key is not checked for text
     * first.
     */
    fun getNoteByKey(key: String): Note? {
        val existingNote: Note?
        val mineNoteBox = boxStore.j(Note::class.java)
        val mineNoteBuilder = mineNoteBox.query()
        mineNoteBuilder.t(NoteEntityInfo.keyProperty, key)
        existingNote = mineNoteBuilder.c().t() as Note?
        return existingNote
    }

    /**
     * Falls back to the R.string.you text in three cases: "partnerEmail" has no text, no user is
     * found for it, or the user's loveName has no text. getDisplayName does the same lookup for
     * any email but falls back to R.string.app_name.
     */
    val partnerName: String
        get() {
            val email = AppPrefs.getStringPrefOrNull("partnerEmail")
            var name = WITHU.getInstance().getString(R.string.you)
            if (TextChecks.hasText(email)) {
                val userBuilder = boxStore.j(User::class.java).query()
                userBuilder.t(UserEntityInfo.emailProperty, email)
                val user = userBuilder.c().t() as User?
                if (user != null && TextChecks.hasText(user.loveName)) {
                    name = user.loveName
                }
            }
            return name
        }

    /**
     * Alerts are looked up by the nidKey property, the same property deleteEvent uses with an
     * event key.
     */
    fun getAlertByKey(key: String): Alert? {
        val alertBox = boxStore.j(Alert::class.java)
        val alertBuilder = alertBox.query()
        alertBuilder.t(AlertEntityInfo.nidKeyProperty, key)
        return alertBuilder.c().t() as Alert?
    }

    /**
     * Uses only the first six cType values of the shared list (4, 18, 5, 6, 7, 13) together with
     * the "seen" status condition. Types 0, 17, 1, 3, 2 and 14 are not among its conditions.
     */
    val unseenContents: List<Content>?
        get() {
            val contentBox = boxStore.j(Content::class.java)
            val contentBuilder = contentBox.query()
            contentBuilder.r(ContentEntityInfo.cTypeProperty, 4L)
            contentBuilder.n(3)
            contentBuilder.r(ContentEntityInfo.cTypeProperty, 18L)
            contentBuilder.n(3)
            contentBuilder.r(ContentEntityInfo.cTypeProperty, 5L)
            contentBuilder.n(3)
            contentBuilder.r(ContentEntityInfo.cTypeProperty, 6L)
            contentBuilder.n(3)
            contentBuilder.r(ContentEntityInfo.cTypeProperty, 7L)
            contentBuilder.n(3)
            contentBuilder.r(ContentEntityInfo.cTypeProperty, 13L)
            contentBuilder.n(2)
            contentBuilder.I(ContentEntityInfo.statusProperty, "seen")
            return contentBuilder.c().q()
        }

    /**
     * A null email skips the query and returns the app name string. A user with a blank loveName
     * gives the same result.
     */
    fun getDisplayName(email: String?): String {
        var name = WITHU.getInstance().getString(R.string.app_name)
        email?.let {
            val userBuilder = boxStore.j(User::class.java).query()
            userBuilder.t(UserEntityInfo.emailProperty, it)
            val user = userBuilder.c().t() as User?
            if (user != null && TextChecks.hasText(user.loveName)) {
                name = user.loveName
            }
        }
        return name
    }

    companion object {
        @JvmStatic lateinit var boxStore: BoxStore
        @Volatile
        private var instance: DataStore? = null

        @Volatile
        var dataObserver: DataObserver? = null

        @Volatile
        var dataListener: DataListener? = null

        // default posix attributes of a regular file (0644) and of a directory (0755)
        val defaultFileAttributes = byteArrayOf(0, 0, 164.toByte(), 129.toByte())
        val defaultDirAttributes = byteArrayOf(0, 0, 237.toByte(), 65)

        /**
         * Uses double-checked locking on the DataStore class. The outer check avoids taking the
         * lock after creation. The inner check, inside synchronized, stops two threads that both
         * saw null from each building an instance. The constructor assigns boxStore, so the first
         * call also sets up the shared store.
         */
        @JvmStatic fun getInstance(): DataStore {
            if (instance == null) {
                synchronized(DataStore::class.java) {
                    if (instance == null) {
                        instance = DataStore()
                    }
                }
            }
            return instance!!
        }

        /**
         * Fills only byte 0 of a four-byte array. Read-only, hidden, system, directory and archive
         * are passed to setBitIf as bit positions 0, 1, 2, 4 and 5. If reading the DOS view throws
         * IOException, it is swallowed and an array of zeros is returned. applyAttributes skips
         * such an array on Windows, because it applies DOS flags only when byte 0 is non-zero.
         */
        fun readDosAttributes(path: Path): ByteArray {
            var msdosAttributes: Byte
            val attributes = ByteArray(4)
            try {
                val view = Files.getFileAttributeView(path, DosFileAttributeView::class.java, NOFOLLOW_LINKS)
                val dosAttributes = view.readAttributes()
                msdosAttributes = 0
                msdosAttributes = setBitIf(dosAttributes.isReadOnly, msdosAttributes, 0)
                msdosAttributes = setBitIf(dosAttributes.isHidden, msdosAttributes, 1)
                msdosAttributes = setBitIf(dosAttributes.isSystem, msdosAttributes, 2)
                // applyAttributes reads back positions 0, 1, 2 and 5 only, so the directory flag
                // at position 4 is recorded here but not applied by it.
                msdosAttributes = setBitIf(dosAttributes.isDirectory, msdosAttributes, 4)
                msdosAttributes = setBitIf(dosAttributes.isArchive, msdosAttributes, 5)
                attributes[0] = msdosAttributes
            } catch (ignored: IOException) {
            }
            return attributes
        }

        /**
         * First strips any directory part up to the last file separator, then a trailing ".zip".
         * Example: "/sdcard/backup/notes.zip" gives "notes", and "a.b.zip" gives "a.b" because
         * only the text after the last dot is cut. A ".ZIP" ending is kept as it is. Names that
         * are null, or that Checks.isNotNullOrEmpty rejects, throw ZipException.
         */
        @Throws(ZipException::class)
        fun getZipFileName(zipFileName: String?): String {
            val fileName: String
            if (zipFileName == null || !Checks.isNotNullOrEmpty(zipFileName)) {
                throw ZipException("zip file name is empty or null, cannot determine zip file name")
            }
            fileName = if (zipFileName.contains(System.getProperty("file.separator"))) {
                zipFileName.substring(zipFileName.lastIndexOf(System.getProperty("file.separator")) + 1)
            } else {
                zipFileName
            }
            val zipFileNameWithoutEXT =             if (fileName.endsWith(".zip")) {
                fileName.substring(0, fileName.lastIndexOf("."))
            } else {
                fileName
            }
            return zipFileNameWithoutEXT
        }

        /**
         * Matches os.name after lower-casing it with the default locale; isLinux and isWindows do
         * the same with "nux" and "win". applyAttributes tests isWindows first, so a name matching
         * more than one of these is handled as Windows.
         */
        val isMacOs: Boolean
            get() = System.getProperty("os.name").lowercase(Locale.getDefault()).contains("mac")

        /**
         * Any Throwable from converting the path or checking it, not only IOException, becomes
         * false. A path that cannot be checked is therefore treated as not being a link.
         */
        fun isSymbolicLink(file: File): Boolean {
            return try {
                return Files.isSymbolicLink(file.toPath())
            } catch (e: Throwable) {
                false
            }
        }

        val isLinux: Boolean
            get() = System.getProperty("os.name").lowercase(Locale.getDefault()).contains("nux")

        val isWindows: Boolean
            get() = System.getProperty("os.name").lowercase(Locale.getDefault()).contains("win")

        /**
         * Leaves the byte unchanged when condition is false. Otherwise the result comes from
         * Checks.setBit with the same bit index.
         */
        fun setBitIf(condition: Boolean, attributes: Byte, bit: Int): Byte {
            return if (condition) Checks.setBit(attributes, bit) else attributes
        }

        /**
         * Null or empty arrays are ignored. On Windows only byte 0 matters, and it is applied only
         * when non-zero. On macOS or Linux, bytes 2 and 3 are read, so the array must hold at
         * least four bytes, as both read methods produce. An IOException in either branch is
         * swallowed, leaving whatever was already set in place.
         */
        fun applyAttributes(path: Path, attributes: ByteArray?) {
            if (attributes == null || attributes.size == 0) {
                return
            }
            try {
                if (isWindows) {
                    if (attributes[0] != 0.toByte()) {
                        val view = Files.getFileAttributeView(
                            path,
                            DosFileAttributeView::class.java, NOFOLLOW_LINKS
                        )
                        view.setReadOnly(Checks.isBitSet(attributes[0], 0))
                        view.setHidden(Checks.isBitSet(attributes[0], 1))
                        view.setSystem(Checks.isBitSet(attributes[0], 2))
                        view.setArchive(Checks.isBitSet(attributes[0], 5))
                    }
                } else if (isMacOs || isLinux) {
                    // The bit layout mirrors readPosixAttributes: owner read sits in bit 0 of byte
                    // 3, and owner write through others execute sit in bits 7 down to 0 of byte 2.
                    // The file-type bits 5 to 7 of byte 3 are not applied. Example: byte 3 with
                    // bit 0 set and byte 2 with bits 7, 5 and 2 set yields OWNER_READ,
                    // OWNER_WRITE, GROUP_READ and OTHERS_READ.
                    if (attributes[2].toInt() != 0 || attributes[3].toInt() != 0) {
                        val permissions: MutableSet<PosixFilePermission> = HashSet()
                        addPermissionIfBit(attributes[3], 0, permissions, OWNER_READ)
                        addPermissionIfBit(attributes[2], 7, permissions, OWNER_WRITE)
                        addPermissionIfBit(attributes[2], 6, permissions, OWNER_EXECUTE)
                        addPermissionIfBit(attributes[2], 5, permissions, GROUP_READ)
                        addPermissionIfBit(attributes[2], 4, permissions, GROUP_WRITE)
                        addPermissionIfBit(attributes[2], 3, permissions, GROUP_EXECUTE)
                        addPermissionIfBit(attributes[2], 2, permissions, OTHERS_READ)
                        addPermissionIfBit(attributes[2], 1, permissions, OTHERS_WRITE)
                        addPermissionIfBit(attributes[2], 0, permissions, OTHERS_EXECUTE)
                        // Files.setPosixFilePermissions replaces the whole permission set. Any
                        // permission whose bit is clear in the array is therefore taken away from
                        // the file.
                        Files.setPosixFilePermissions(path, permissions)
                    }
                }
            } catch (ignore: IOException) {
            }
        }

        /**
         * Adds permission only when Checks.isBitSet reports the bit. A clear bit leaves the set as
         * it was; nothing is ever removed here.
         */
        fun addPermissionIfBit(
            attributes: Byte, bit: Int, permissions: MutableSet<PosixFilePermission>,
            permission: PosixFilePermission
        ) {
            if (Checks.isBitSet(attributes, bit)) {
                permissions.add(permission)
            }
        }

        /**
         * titleId and title are alternatives: a non-empty title wins, and titleId is used only
         * when title is empty. With neither set, no custom title view is inflated and null is
         * passed to setCustomTitle. The callback parameter is not read in this method.
         */
        fun showStyledDialog(
            activity: Activity, v: View?,
            dialog: AlertDialog, titleId: Int = 0, title: String = "",
            callback: DialogCallback?
        ) {
            if (activity.isDestroyed || activity.isFinishing) {
                // nothing to show on an activity that is going away
                return
            }
            // A ViewGroup gets its colours through the updateTextColors extension. A lone
            // MyTextView takes "text_color" from the "Prefs" preferences, with
            // R.color.default_text_color as the fallback, plus the activity's link colour. Any
            // other view keeps its colours.
            if (v is ViewGroup) {
                activity.updateTextColors(v)
            } else if (v is MyTextView) {
                val textColor = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE)
                    .getInt("text_color", activity.resources.getColor(R.color.default_text_color))
                val linkColor = activity.getLinkTextColor()
                activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE)
                    .getInt("background_color", activity.resources.getColor(R.color.default_background_color))
                v.setTextColor(textColor)
                v.setLinkTextColor(linkColor)
            }
            var title_view: TextView? = null
            if (titleId != 0 || title.length > 0) {
                val title_layout =
                    activity.layoutInflater.inflate(R.layout.dialog_title, null) as TextView
                title_view = title_layout
                val title_text = title_layout.findViewById<MyTextView>(ResourceIds.dialog_title_textview)
                if (title.length > 0) {
                    title_text.text = title
                } else {
                    title_text.setText(titleId)
                }
                title_text.setTextColor(
                    activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE)
                        .getInt("text_color", activity.resources.getColor(R.color.default_text_color))
                )
            }
            dialog.setView(v)
            // requestWindowFeature has to come before show, because show sets up the window's
            // content and features cannot be requested once content is there.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCustomTitle(title_view)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            // The buttons are coloured only after show, because AlertDialog builds its button
            // views while the dialog is being created on show. All three buttons take the same
            // "text_color" preference as the title.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE)
                    .getInt("text_color", activity.resources.getColor(R.color.default_text_color))
            )
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE)
                    .getInt("text_color", activity.resources.getColor(R.color.default_text_color))
            )
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(
                activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE)
                    .getInt("text_color", activity.resources.getColor(R.color.default_text_color))
            )
            //background color
            val res = activity.resources
            val backgroundColor = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE)
                .getInt("background_color", activity.resources.getColor(R.color.default_background_color))
            // mutate gives this drawable its own state. The colour filter and alpha set here then
            // do not change other uses of dialog_bg loaded from the same resource.
            val d: Drawable = res.getDrawable(R.drawable.dialog_bg)
            val dialogBgColor = d.mutate()
            dialogBgColor.applyColorFilter(backgroundColor)
            d.mutate().setAlpha(255)
            dialog.window?.setBackgroundDrawable(d)
        }

        /**
         * Builds the path a file gets inside the zip. With a defaultFolderPath, that folder,
         * ending in a separator, is cut off the front of the canonical path, so the file must lie
         * under it. Directories end with "/"; files keep their relative folder with getEntryName
         * appended. Example: folder "/sdcard/app" and file "/sdcard/app/notes/a.txt" give
         * "notes/a.txt", or "notes/b.txt" when fileNameInZip is "b.txt". Without a
         * defaultFolderPath only getEntryName is used.
         */
        @Throws(ZipException::class)
        fun buildZipEntryName(fileToAdd: File, parameters: ZipParameters): String? {
            var fileName: String?
            try {
                val canonicalPath = fileToAdd.canonicalPath
                if (Checks.isNotNullOrEmpty(parameters.defaultFolderPath)) {
                    var fileWOdefaultFolder: File = File(parameters.defaultFolderPath)
                    var defaultFolderPath = fileWOdefaultFolder.canonicalPath
                    if (!defaultFolderPath.endsWith(InternalZipConstants.FILE_SEPARATOR)) {
                        defaultFolderPath += InternalZipConstants.FILE_SEPARATOR
                    }
                    var relativeFileName: String
                    // For a symlink, the path is rebuilt from the canonical parent folder plus the
                    // canonical file's name. The slice against defaultFolderPath then uses the
                    // link's own folder.
                    if (isSymbolicLink(fileToAdd)) {
                        val fileWithoutSymlink = File(
                            fileToAdd.parentFile
                                .canonicalFile.path + File.separator + fileToAdd.canonicalFile.name
                        )
                        relativeFileName =
                            fileWithoutSymlink.path.substring(defaultFolderPath.length)
                    } else {
                        relativeFileName = canonicalPath.substring(defaultFolderPath.length)
                    }
                    if (relativeFileName.startsWith(System.getProperty("file.separator"))) {
                        relativeFileName = relativeFileName.substring(1)
                    }
                    fileWOdefaultFolder = File(canonicalPath)
                    // Backslashes are turned into "/"; the regex "\\\\" matches one backslash.
                    // This keeps the folder part of entry names on forward slashes whatever the
                    // platform separator is.
                    fileName = if (fileWOdefaultFolder.isDirectory) {
                        relativeFileName =
                            relativeFileName.replace("\\\\".toRegex(), "/")
                        "$relativeFileName/"
                    } else {
                        // Only the folder part of the relative path is kept, up to the last
                        // occurrence of the file's own name. The final name then comes from
                        // getEntryName, which lets fileNameInZip replace it.
                        val fileNameFromRelativeFileName = relativeFileName.substring(
                            0,
                            relativeFileName.lastIndexOf(fileWOdefaultFolder.name)
                        )
                        val fileNameFromRelativeFileNameFormatted =
                            fileNameFromRelativeFileName.replace(
                                "\\\\".toRegex(), "/"
                            )
                        fileNameFromRelativeFileNameFormatted + getEntryName(
                            fileWOdefaultFolder,
                            parameters.fileNameInZip
                        )
                    }
                } else {
                    val fileWOdefaultFolder = File(canonicalPath)
                    fileName =
                        getEntryName(fileWOdefaultFolder, parameters.fileNameInZip)
                    if (fileWOdefaultFolder.isDirectory) {
                        fileName = fileName + "/"
                    }
                }
            } catch (e: IOException) {
                throw ZipException(e)
            }

            // A rootFolderNameInZip first gets a separator appended when it ends in neither "\\"
            // nor "/". Its backslashes are then turned into "/", and it is combined with fileName
            // through MediaHelpers.concat.
            var rootFolderNameInZip = parameters.rootFolderNameInZip
            if (Checks.isNotNullOrEmpty(rootFolderNameInZip)) {
                if (!rootFolderNameInZip.endsWith("\\") && !rootFolderNameInZip.endsWith("/")) {
                    val newBuilder = MediaHelpers.builderOf(rootFolderNameInZip).append(InternalZipConstants.FILE_SEPARATOR)
                    rootFolderNameInZip = newBuilder.toString()
                }
                rootFolderNameInZip = rootFolderNameInZip.replace("\\\\".toRegex(), "/")
                fileName = MediaHelpers.concat(rootFolderNameInZip, fileName)
            }
            // An empty result is raised as ZipException rather than returned, so callers never
            // receive an empty entry name.
            if (!Checks.isNotNullOrEmpty(fileName)) {
                val sb = StringBuilder()
                sb.append("fileName to add to zip is empty or null. fileName: '")
                sb.append(fileName)
                sb.append("' ")
                sb.append("DefaultFolderPath: '")
                sb.append(parameters.defaultFolderPath)
                sb.append("' ")
                sb.append("FileNameInZip: ")
                sb.append(parameters.fileNameInZip)
                var eM = sb.toString()
                if (isSymbolicLink(fileToAdd)) {
                    eM = MediaHelpers.concat(eM, "isSymlink: true ")
                }
                if (Checks.isNotNullOrEmpty(rootFolderNameInZip)) {
                    eM = AppUtils.concat(
                        "rootFolderNameInZip: '",
                        rootFolderNameInZip, "' "
                    )
                }
                throw ZipException(eM)
            }
            return fileName
        }

        /**
         * A fileNameInZip with content overrides everything else, and plain files use File.name.
         * toRealPath can throw IOException; buildZipEntryName calls this inside its try and wraps
         * that in ZipException.
         */
        @Throws(IOException::class)
        fun getEntryName(fileToAdd: File, fileNameInZip: String?): String? {
            if (Checks.isNotNullOrEmpty(fileNameInZip)) {
                return fileNameInZip
            }
            if (isSymbolicLink(fileToAdd)) {
                // even if it is symlink, consider NOFOLLOW_LINKS option to preserve the names of the symlink(s)
                // eg: /home/user/symlink -> M:\\personal\\link.txt
                // in the above case "symlink" will be the file name
                return fileToAdd.toPath().toRealPath(NOFOLLOW_LINKS).fileName.toString()
            }
            return fileToAdd.name
        }

        /**
         * Fills bytes 2 and 3 of a four-byte array and leaves bytes 0 and 1 at zero. Byte 3 holds
         * bits 7, 6 and 5 for regular file, directory and symbolic link, plus owner read in bit 0.
         * Byte 2 holds owner write through others execute in bits 7 down to 0. An IOException from
         * reading the view comes before any bit is set, so the result is then all zeros.
         */
        fun readPosixAttributes(path: Path): ByteArray {
            val posixPermissionsAttributes = ByteArray(4)
            try {
                val view = Files.getFileAttributeView(path, PosixFileAttributeView::class.java, NOFOLLOW_LINKS)
                val permissions = view.readAttributes().permissions()

                //also set the bits for regularFile, directory and symbolickLink
                posixPermissionsAttributes[3] = setBitIf(Files.isRegularFile(path), posixPermissionsAttributes[3], 7)
                posixPermissionsAttributes[3] = setBitIf(Files.isDirectory(path), posixPermissionsAttributes[3], 6)
                posixPermissionsAttributes[3] = setBitIf(Files.isSymbolicLink(path), posixPermissionsAttributes[3], 5)

                posixPermissionsAttributes[3] = setBitIf(permissions.contains(OWNER_READ), posixPermissionsAttributes[3], 0)
                posixPermissionsAttributes[2] = setBitIf(permissions.contains(OWNER_WRITE), posixPermissionsAttributes[2], 7)
                posixPermissionsAttributes[2] = setBitIf(permissions.contains(OWNER_EXECUTE), posixPermissionsAttributes[2], 6)
                posixPermissionsAttributes[2] = setBitIf(permissions.contains(GROUP_READ), posixPermissionsAttributes[2], 5)
                posixPermissionsAttributes[2] = setBitIf(permissions.contains(GROUP_WRITE), posixPermissionsAttributes[2], 4)
                posixPermissionsAttributes[2] = setBitIf(permissions.contains(GROUP_EXECUTE), posixPermissionsAttributes[2], 3)
                posixPermissionsAttributes[2] = setBitIf(permissions.contains(OTHERS_READ), posixPermissionsAttributes[2], 2)
                posixPermissionsAttributes[2] = setBitIf(permissions.contains(OTHERS_WRITE), posixPermissionsAttributes[2], 1)
                posixPermissionsAttributes[2] = setBitIf(
                    permissions.contains(
                        OTHERS_EXECUTE
                    ), posixPermissionsAttributes[2], 0
                )
            } catch (ignored: IOException) {
            }
            return posixPermissionsAttributes
        }

        /**
         * Produces multi-line text: the descriptor itself, its hash code and its Java class. It
         * then adds the fully qualified rendering and Java class of each containing declaration up
         * the chain, stopping when getContainingDeclaration returns null.
         */
        fun dumpDebugInfo(descriptor: Descriptor): String {
            return buildString {
                appendLine(
                    "type: " + descriptor
                )
                appendLine(
                    "hashCode: " + descriptor.hashCode()
                )
                appendLine(
                    "javaClass: " + descriptor.javaClass.canonicalName
                )
                var container: Container? = descriptor.getContainingDeclaration()
                while (container != null) {
                    appendLine(
                        "fqName: " + DescriptorRenderer.FQ_NAMES_IN_TYPES.render(container)
                    )
                    appendLine(
                        "javaClass: " + container.javaClass.canonicalName
                    )
                    container = container.getContainingDeclaration()
                }
            }
        }

        /**
         * Appends the text followed by '\n' and returns the same builder, so calls can be chained.
         */
        fun java.lang.StringBuilder.appendLine(ks: String): java.lang.StringBuilder {
            return append(ks).append('\n')
        }

        var counter = 0

        /**
         * counter is lowered by one only while it is above zero, so this method never takes it
         * below zero.
         */
        fun decrementCounter(who: String): Float {
            val diff: Float
            if (counter > 0) {
                counter--
            }
            diff = 0f
            return diff
        }

        /**
         * Walks the tree depth first, adding each directory before its contents, so the result is
         * in pre-order. A null input throws ZipException; an input that is not a readable
         * directory gives an empty list. Entries excluded by the filter are skipped along with
         * everything beneath them. Order within a folder follows File.listFiles, which gives no
         * ordering guarantee.
         */
        @Throws(ZipException::class)
        fun listFilesRecursive(
            input: File?,
            readHiddenFiles: Boolean,
            readHiddenDirectory: Boolean,
            filter: ExcludeFileFilter?
        ): List<File?> {
            if (input == null) {
                throw ZipException("input path is null, cannot read files in the directory")
            }
            var result: MutableList<File?> = ArrayList()
            val filesAndDirs = input.listFiles()
            if (input.isDirectory && input.canRead() && filesAndDirs != null) {
                for (file in filesAndDirs) {
                    if (filter != null && filter.isExcluded(file)) {
                        continue
                    }
                    // hidden entries are taken only when the flag for their kind is set
                    if (!file.isHidden || if (file.isDirectory) readHiddenDirectory else readHiddenFiles) {
                        result.add(file)
                        // The recursive call passes the same flags and filter down, so the same
                        // rules apply at every depth.
                        if (file.isDirectory) {
                            result.addAll(
                                listFilesRecursive(
                                    file,
                                    readHiddenFiles, readHiddenDirectory, filter
                                )
                            )
                        }
                    }
                }
            }
            return result
        }
    }

}
