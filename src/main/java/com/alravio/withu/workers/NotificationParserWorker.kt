/*
 * Processes one incoming push payload per run. The JSON under the sContent input becomes a string
 * map and is routed, by which keys it carries, to one of several handlers: connection handling,
 * partner location or profile updates, a mood alert, delete, read, edit, append or receipt changes
 * to stored chat contents, or, when nothing else matches, a new partner message that is stored and
 * announced. doWork fills the shared fields first, and notifyPartnerContent, checkConnection and
 * showNotification then read them instead of taking parameters. UI changes go out as EventIntent
 * posts on the default EventBus, and showNotification builds each visible alert from the run's
 * ChatSession.
 */
package com.alravio.withu.workers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.work.Worker
import androidx.work.WorkerParameters
import helpers.IdGenerator
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.alravio.withu.R
import com.alravio.withu.application.WITHU
import com.alravio.withu.broadcasts.LocalBroadcastReceiver
import com.alravio.withu.model.Content
import com.alravio.withu.model.ContentEntityInfo
import com.alravio.withu.model.EventIntent
import com.alravio.withu.ui.activities.ChatActivity
import com.alravio.withu.ui.activities.EditEventActivity
import com.alravio.withu.ui.activities.MainActivity
import com.alravio.withu.ui.activities.NotepadActivity
import app.listeners.SuccessHandlerListener
import app.notify.ChatSession
import app.ui.AppPrefs
import app.store.DataStore
import app.emoticon.CoupleHelper
import app.emoticon.JsonUtils
import app.emoticon.MediaFiles
import java.util.ArrayList
import java.util.HashSet

/**
 * WorkManager creates a new instance for each run. Every field below therefore holds state for one
 * job only: doWork fills it at the start and the other methods read it.
 */
class NotificationParserWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    /**
     * Local store handle from DataStore.getInstance(). doWork and notifyPartnerContent dereference
     * it with !!, so it must be assigned before either of them reads or writes contents.
     */
    var dbHelper: DataStore? = null
    var userName: String? = null
    /**
     * The signed-in user's email, read through a safe call. notifyPartnerContent compares the
     * payload's email field to it with exact, case-sensitive equality to decide whether a message
     * is the local user's own.
     */
    var userEmail: String? = null
    /**
     * When this is null, doWork skips the whole sContent dispatch and still reports success.
     */
    @JvmField var currentUser: FirebaseUser? = null
    /**
     * Read from the myPosition preference. 1 makes the uo_* payload keys the local user's and 2
     * makes the ut_* keys the local user's. Any other value, such as 0, attributes both prefixes
     * to partnerEmail.
     */
    var myPosition = 0
    /**
     * Created anew at the start of doWork. showNotification takes the context, people, styles,
     * sound, vibration and counters from it and dereferences it with !!.
     */
    var chatSession: ChatSession? = null
    /**
     * Firestore couples collection that checkConnection queries for a matching pair.
     */
    @JvmField var couplesCollection: CollectionReference? = null
    @JvmField var usersCollection: CollectionReference? = null
    /**
     * Starts as an empty string, then doWork replaces it with the partnerEmail preference, which
     * may be null. A null value stops notifyPartnerContent before any message is stored or
     * announced.
     */
    @JvmField var partnerEmail: String? = ""
    // The couple document and partner uid found by checkConnection's query
    @JvmField var coupleId: String? = null
    @JvmField var partnerUid: String? = null
    var pendingEmail: String? = ""
    /**
     * doWork overwrites this placeholder with dbHelper.partnerName. It becomes the title of
     * partner notifications, and R.string.love is used instead when it is null.
     */
    var partnerName: String? = "Your Partner"
    /**
     * This field and notificationText are scratch values shared by the branches. Each branch sets
     * them just before calling showNotification, which takes them unwrapped with !!.
     */
    var notificationTitle: String? = ""
    var notificationText: String? = ""
    /**
     * When false, showNotification draws nothing. The handlers still store, delete, edit and
     * announce contents, so this switch only affects what is shown.
     */
    var notificationsEnabled = true

    /**
     * Loads the per-run state, then hands the parsed payload to the first branch whose keys match;
     * the later branches are skipped. Branch order matters because one payload may carry keys of
     * several kinds. For example, a map with connection=connected that also has updateType only
     * takes the connection path.
     */
    override fun doWork(): Result {
        // Every field below must be set before any branch runs, because the handlers and
        // showNotification read these fields rather than parameters.
        chatSession = ChatSession()
        notificationsEnabled = AppPrefs.getBooleanPrefOrTrue("notification_state")
        myPosition = AppPrefs.getIntPref("myPosition")
        usersCollection = WITHU.getFirestore().collection("users")
        couplesCollection = WITHU.getFirestore().collection("couples")
        dbHelper = DataStore.getInstance()
        // May be null when nobody is signed in. userEmail is derived from it through a safe call,
        // so it is null in that case too.
        currentUser = FirebaseAuth.getInstance().currentUser
        // May return null when no partner has been stored. Only notifyPartnerContent checks this
        // value before using it.
        partnerEmail = AppPrefs.getStringPrefOrNull("partnerEmail")
        partnerName = dbHelper!!.partnerName
        userEmail = currentUser?.email
        try {
            // Two input shapes are accepted: a JSON string under sContent, or plain note_title and
            // note_content values that the final else branch handles.
            if (inputData.getString("sContent") != null) {
                // A null map or a missing signed-in user skips every handler, and the job still
                // ends in success.
                val dataMap = JsonUtils.parseMap(inputData.getString("sContent"))
                if (dataMap != null && currentUser != null) {
                    // Connection branch. It needs connection, user_one_email and user_two_email
                    // all present, and connection must equal connected ignoring case, so CONNECTED
                    // also matches.
                    if (dataMap["connection"] != null
                        && dataMap["user_one_email"] != null
                        && dataMap["user_two_email"] != null
                        && "connected".equals(
                            dataMap["connection"],
                            ignoreCase = true
                        )
                    ) {
                        // When both preferences already report an accepted connection, only a
                        // confirmation alert is shown. Otherwise the pair is first checked against
                        // Firestore.
                        if (AppPrefs.getBooleanPref("connection") && AppPrefs.getBooleanPref(
                                "requestAccepted"
                            )
                        ) {
                            notificationTitle = WITHU.getAppContext().getString(
                                R.string.app_name
                            )
                            // The connected_withu string is used as the format pattern, with
                            // partnerName as its single argument.
                            notificationText = String.format(
                                WITHU.getAppContext().getString(R.string.connected_withu),
                                partnerName
                            )
                            // admin_type with key Home opens MainActivity when tapped, passing
                            // Home in the key extra.
                            showNotification(
                                notificationTitle!!,
                                notificationText!!,
                                "admin_type",
                                "Home",
                                System.currentTimeMillis()
                            )
                        } else {
                            // Starts an asynchronous Firestore query and returns at once. The
                            // result reaches SuccessHandlerListener later, possibly after this job
                            // has already reported success.
                            checkConnection(
                                dataMap["user_one_email"],
                                dataMap["user_two_email"]
                            )
                        }
                        // Runs after either outcome above, so every connected payload raises the
                        // profile-update flags and calls the uploader.
                        markProfileUpdated()
                    } else if (dataMap["connection_title"] != null
                        && dataMap["connection_content"] != null
                        && !AppPrefs.getBooleanPref("connection")
                        && !AppPrefs.getBooleanPref("requestAccepted")
                    ) {
                        // Connection-request branch. It applies only while neither connection nor
                        // requestAccepted is set; once those preferences are true, such payloads
                        // go on to the later checks. uid and email may be null and are put into
                        // the intent as they are.
                        val uid = dataMap["uid"]
                        val email = dataMap["email"]
                        // The !! cannot throw here, because the branch condition has already
                        // required both keys to be non-null.
                        notificationTitle = dataMap["connection_title"]!!
                        notificationText = dataMap["connection_content"]!!
                        val intent = Intent(
                            WITHU.getAppContext(),
                            MainActivity::class.java
                        )
                        intent.putExtra("uid", uid)
                        intent.putExtra("email", email)
                        intent.putExtra(
                            "key",
                            "Connection"
                        )
                        // setFlags replaces any earlier flags and addFlags then adds CLEAR_TOP,
                        // leaving NEW_TASK, REORDER_TO_FRONT and CLEAR_TOP set. NEW_TASK is
                        // required because the intent is started from the application context, not
                        // from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        // The request alert is posted through ChatSession instead of
                        // showNotification, so notificationsEnabled is not consulted on this path.
                        markProfileUpdated()
                        chatSession!!.showConnectionNotification(
                            notificationTitle,
                            notificationText,
                            email,
                            intent
                        )
                    } else if (dataMap["updateType"] != null) {
                        // Updates are applied only to a user already stored under the payload's
                        // email, and only while CoupleHelper reports a connection. Unknown
                        // updateType values are ignored.
                        val email = dataMap["email"]
                        if (MediaFiles.isValidString(email)) {
                            val user = dbHelper!!.getUserByEmail(email)
                            if (user != null && CoupleHelper.isConnected()) {
                                // Both updateType names are compared ignoring case, so LOCATION
                                // and Profile also match.
                                if ("location"
                                        .equals(dataMap["updateType"], true)
                                ) {
                                    try {
                                        // All three values are parsed before any field is
                                        // assigned. A missing key or non-numeric text therefore
                                        // throws into the empty catch and leaves the user
                                        // unchanged and unsaved.
                                        val latitude = dataMap["LATITUDE"]!!
                                            .toDouble()
                                        val longitude = dataMap["LONGITUDE"]!!
                                            .toDouble()
                                        val timestamp = dataMap["last_location_timestamp"]!!
                                            .toLong()
                                        user.latitude = latitude
                                        user.longitude = longitude
                                        user.lastLocationUpdate = timestamp
                                        // Checked after the new values are assigned. If the check
                                        // fails, the in-memory user holds the new coordinates but
                                        // nothing is saved and no event is posted.
                                        if (user.isLatLongValid) {
                                            dbHelper!!.saveUser(user)
                                            // Tells listeners on the default EventBus that the
                                            // partner's record changed. This is the same action
                                            // and extra that markProfileUpdated posts.
                                            val eventIntent = Intent()
                                            eventIntent.action = "com.example.withu.user"
                                            eventIntent.putExtra(
                                                "is_partner_update",
                                                true
                                            )
                                            org.greenrobot.eventbus.EventBus.getDefault()
                                                .post(EventIntent(eventIntent))
                                        }
                                    } catch (e: Exception) {
                                    }
                                } else if ("profile"
                                        .equals(dataMap["updateType"], true)
                                ) {
                                    // A profile update only raises the refresh flags and uploader
                                    // through markProfileUpdated; the stored user is not modified
                                    // here.
                                    markProfileUpdated()
                                }
                            }
                        }
                    } else {
                        // The mood check comes first in this last branch and returns early when it
                        // matches. Otherwise the payload continues to the delete, read, edit,
                        // append and receipt checks below, and finally to notifyPartnerContent.
                        if (currentUser?.email != null
                            && CoupleHelper.isConnected()
                        ) {
                            if (dataMap["current_partner_email"].equals(
                                    currentUser!!.email,
                                    ignoreCase = true
                                )
                                && dataMap["_mood"] != null && dataMap["incoming_message"] != null
                            ) {
                                // The tap intent's key extra is a newly generated id rather than a
                                // value from the payload.
                                val key = IdGenerator.generateId()
                                notificationTitle = "Change in mood"
                                notificationText = dataMap["incoming_message"]
                                markProfileUpdated()
                                // mood_type selects the dedicated mood path in showNotification,
                                // which uses the session's moodPerson when one exists.
                                showNotification(
                                    notificationTitle!!,
                                    notificationText!!,
                                    "mood_type",
                                    key,
                                    System.currentTimeMillis()
                                )
                                return Result.success()
                            }
                        }
                        // Delete branch. Each comma-separated key is trimmed, so "k1, k2" yields
                        // k1 and k2. Keys with no stored content are skipped silently. A
                        // chat_delete event is posted for each key that was found and passed to
                        // deleteContent.
                        if (currentUser?.email != null && dataMap["delete_event"] != null
                            && MediaFiles.isValidString(dataMap["delete_event"])
                        ) {
                            val deleteEvents = dataMap["delete_event"]!!
                                .split(",")
                            val messageKeys = ArrayList(deleteEvents.map { it.trim() })
                            if (messageKeys.isNotEmpty()) {
                                for (messageKey in messageKeys) {
                                    val content = dbHelper!!.getContentByKey(messageKey)
                                    if (content != null && MediaFiles.isValidString(content.key)) {
                                        dbHelper!!.deleteContent(messageKey)
                                        val eventIntent = Intent()
                                        eventIntent.action =
                                            "com.example.withu.message.chat_delete"
                                        eventIntent.putExtra("key", messageKey)
                                        org.greenrobot.eventbus.EventBus.getDefault().post(EventIntent(eventIntent))
                                    }
                                }
                            }
                        } else if (currentUser?.email != null && dataMap["read_event"] != null
                            && MediaFiles.isValidString(dataMap["read_event"])
                        ) {
                            // The regex removes whitespace around commas only. "a , b" gives a and
                            // b, but spaces at the very start or end of the whole value stay on
                            // the first and last keys.
                            val readEvents = dataMap["read_event"]!!.split(("\\s*,\\s*").toRegex())
                                .toTypedArray()
                            val messageKeys = listOf(*readEvents)
                            if (messageKeys.isNotEmpty()) {
                                for (messageKey in messageKeys) {
                                    // Every content returned for the key is updated if its status
                                    // is non-null and not seen (ignoring case): it is set to seen
                                    // with the current time. Contents whose status is null are
                                    // left as they are.
                                    val contentList = dbHelper!!.getContentsAfter(messageKey)
                                    if (!contentList.isNullOrEmpty()) {
                                        for (content in contentList) {
                                            if (content != null && MediaFiles.isValidString(content.key)
                                                && content.status != null
                                                && !content.status.equals("seen", ignoreCase = true)
                                            ) {
                                                content.status = "seen"
                                                content.seenTime = System.currentTimeMillis()
                                                dbHelper!!.saveContent(content, false)
                                                val eventIntent = Intent()
                                                eventIntent.action =
                                                    "com.example.withu.message.chat_read"
                                                // The event carries the read_event key, not the
                                                // updated content's own key. One key can therefore
                                                // post several chat_read events, one for each
                                                // content changed.
                                                eventIntent.putExtra("key", messageKey)
                                                org.greenrobot.eventbus.EventBus.getDefault().post(EventIntent(eventIntent))
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (currentUser?.email != null && dataMap["_edit_event"] != null
                            && dataMap["key"] != null
                        ) {
                            // Edit branch. The stored text is replaced entirely by _edit_event.
                            // Both values must pass isValidString and the key must match a stored
                            // content; otherwise nothing happens.
                            val editContent = dataMap["_edit_event"]
                            val editKey = dataMap["key"]
                            if (MediaFiles.isValidString(editContent) && MediaFiles.isValidString(
                                    editKey
                                )
                            ) {
                                val content = dbHelper!!.getContentByKey(editKey)
                                if (content != null && MediaFiles.isValidString(
                                        content.key
                                    )
                                ) {
                                    content.content = editContent
                                    dbHelper!!.saveContent(content, false)
                                    val eventIntent = Intent()
                                    eventIntent.action = "com.example.withu.message.chat_edit"
                                    eventIntent.putExtra("key", editKey)
                                    // The event carries both the key and the new text.
                                    eventIntent.putExtra("content", editContent)
                                    org.greenrobot.eventbus.EventBus.getDefault().post(EventIntent(eventIntent))
                                }
                            }
                        } else if (currentUser?.email != null && dataMap["_append_event"] != null
                            && dataMap["key"] != null
                        ) {
                            // Append branch. It runs only when _append_event is exactly TRUE; this
                            // comparison is case-sensitive, unlike most checks in this method.
                            val appendContent = dataMap["_append_event"]
                            val appendKey = dataMap["key"]
                            if (MediaFiles.isValidString(appendContent) && "TRUE" == appendContent
                                && MediaFiles.isValidString(appendKey)
                            ) {
                                val cm = dbHelper!!.getContentByKey(appendKey)
                                if (cm != null && MediaFiles.isValidString(
                                        cm.key
                                    )
                                ) {
                                    // The appended text comes from uo_text, else ut_text, else is
                                    // empty. The stored text is trimmed and joined with no
                                    // separator, so "Hi " plus "there" becomes "Hithere". A null
                                    // stored content makes the !! throw, and the job ends in
                                    // failure.
                                    var myNewMessage = ""
                                    if (dataMap["uo_text"] != null) {
                                        myNewMessage = dataMap["uo_text"]!!
                                    } else if (dataMap["ut_text"] != null) {
                                        myNewMessage = dataMap["ut_text"]!!
                                    }
                                    cm.content = cm.content!!.trim() + myNewMessage
                                    dbHelper!!.saveContent(cm, false)
                                    val eventIntent = Intent()
                                    eventIntent.action =
                                        "com.example.withu.message.chat_append"
                                    eventIntent.putExtra("key", appendKey)
                                    eventIntent.putExtra("content", cm.content)
                                    org.greenrobot.eventbus.EventBus.getDefault().post(EventIntent(eventIntent))
                                }
                            }
                        } else if (currentUser?.email != null && dataMap["read_receipt"] != null) {
                            // A delivery receipt is sent for the stored content unless its status
                            // is exactly seen. This check is case-sensitive, and a null status
                            // counts as not seen.
                            val contentKey = dataMap["read_receipt"]
                            if (MediaFiles.isValidString(contentKey)) {
                                val content = dbHelper!!.getContentByKey(contentKey)
                                if (content != null && MediaFiles.isValidString(
                                        content.key
                                    ) && content.status != "seen"
                                ) {
                                    dbHelper!!.sendDeliveryReceipt(content)
                                }
                            }
                        } else {
                            // Any payload that matches none of the branches above is treated as
                            // new partner content.
                            notifyPartnerContent(dataMap)
                        }
                    }
                }
            } else {
                // Without sContent, the job shows an admin alert built from note_title and
                // note_content. If either value is missing, the !! throws and the job reports
                // failure.
                notificationTitle = inputData.getString("note_title")
                notificationText = inputData.getString("note_content")
                showNotification(
                    notificationTitle!!,
                    notificationText!!,
                    "admin_type",
                    "Home",
                    System.currentTimeMillis()
                )
            }
        } catch (e: Exception) {
            // Any exception not caught closer to its source ends the run as failure. Examples are
            // a non-numeric time or delete_time, or a null that a !! meets. Work already done
            // before the throw, such as saves and posted events, stays done.
            return Result.failure()
        }
        return Result.success()
    }

    /**
     * Looks for a couples document holding this exact pair with a boolean connection field equal
     * to true. Each email must be in the same slot, so a document that stores the pair the other
     * way round does not match. Only a success listener is attached; it receives this worker,
     * userOneEmail and 2.
     */
    fun checkConnection(userOneEmail: String?, userTwoEmail: String?) {
        couplesCollection!!.whereEqualTo("user_one_email", userOneEmail)
            .whereEqualTo("user_two_email", userTwoEmail)
            .whereEqualTo("connection", true)
            .get().addOnSuccessListener(
                SuccessHandlerListener(
                    this,
                    userOneEmail,
                    2
                )
            )
    }

    /**
     * Builds the alert text and a Content record for a partner payload. It shows the alert unless
     * the chat screen is visible, stores the record when its key is new, and posts chat_create and
     * mark.as.read events. Nothing happens unless a user is signed in, CoupleHelper reports a
     * connection, and current_partner_email matches the signed-in email ignoring case.
     */
    fun notifyPartnerContent(dataMap: Map<String, String>) {
        // The title is chosen before the guards below, so it is set even when the payload is later
        // ignored.
        notificationTitle = partnerName ?: WITHU.getAppContext().getString(R.string.love)
        if (currentUser?.email != null
            && CoupleHelper.isConnected()
        ) {
            if (dataMap["current_partner_email"].equals(currentUser!!.email, ignoreCase = true)) {
                // Notes and events only raise an alert that opens their own screen with the
                // payload key. They are not stored or announced by this method.
                if (dataMap["note_content"] != null) {
                    notificationText = dataMap["note_content"]!!
                    showNotification(
                        notificationTitle!!,
                        notificationText!!,
                        "note_type",
                        dataMap["key"],
                        System.currentTimeMillis()
                    )
                } else if (dataMap["e_title"] != null) {
                    notificationText = dataMap["e_title"]!!
                    showNotification(
                        notificationTitle!!,
                        notificationText!!,
                        "event_type",
                        dataMap["key"],
                        System.currentTimeMillis()
                    )
                } else {
                    // The text comes from the first key present: uo_text, then ut_text, then
                    // audio, video, image, sticker and document keys of either prefix, then the
                    // c_* keys, ending at the generic new_msg string. For example, a payload with
                    // only c_video gets new_video_msg.
                    notificationText = if (dataMap["uo_text"] != null) {
                        dataMap["uo_text"]
                    } else if (dataMap["ut_text"] != null) {
                        dataMap["ut_text"]
                    } else if (dataMap["uo_audio"] != null || dataMap["ut_audio"] != null) {
                        WITHU.getAppContext().getString(R.string.new_audio_msg)
                    } else if (dataMap["uo_video"] != null || dataMap["ut_video"] != null) {
                        WITHU.getAppContext().getString(R.string.new_video_msg)
                    } else if (dataMap["uo_image"] != null || dataMap["ut_image"] != null) {
                        WITHU.getAppContext().getString(R.string.new_image_msg)
                    } else if (dataMap["uo_sticker"] != null || dataMap["ut_sticker"] != null) {
                        WITHU.getAppContext().getString(R.string.new_sticker_msg)
                    } else if (dataMap["uo_documents"] != null || dataMap["ut_documents"] != null) {
                        WITHU.getAppContext().getString(R.string.new_document_msg)
                    } else {
                        if (dataMap["c_text"] != null) {
                            dataMap["c_text"]
                        } else if (dataMap["c_audio"] != null) {
                            WITHU.getAppContext().getString(R.string.new_audio_msg)
                        } else if (dataMap["c_video"] != null) {
                            WITHU.getAppContext().getString(R.string.new_video_msg)
                        } else if (dataMap["c_image"] != null) {
                            WITHU.getAppContext().getString(R.string.new_image_msg)
                        } else if (dataMap["c_documents"] != null) {
                            WITHU.getAppContext().getString(R.string.new_document_msg)
                        } else {
                            WITHU.getAppContext().getString(R.string.new_msg)
                        }
                    }
                    // A null partnerEmail stops the message from being shown, stored or announced.
                    // A null userEmail does the same.
                    if (notificationText != null && userEmail != null && partnerEmail != null) {
                        var newMessage = Content()
                        // Defaults to the current time. A payload time value replaces it and is
                        // also passed to showNotification as the alert's timestamp.
                        var timestamp = java.util.Calendar.getInstance()
                            .timeInMillis
                        // An empty value, or the literal {} in any case, counts as absent.
                        // Anything else must parse as a Long, such as "12345"; otherwise the
                        // NumberFormatException fails the job.
                        if (dataMap["time"] != null && !TextUtils.isEmpty(dataMap["time"])
                            && !"{}".equals(dataMap["time"], ignoreCase = true)
                        ) {
                            timestamp = dataMap["time"]!!.toLong()
                        }
                        // -1L stands in when no delete_time is given. A given value follows the
                        // same empty, {} and Long parsing rules as time.
                        var deleteTime = -1L
                        if (dataMap["delete_time"] != null && !TextUtils.isEmpty(dataMap["delete_time"])
                            && !"{}".equals(dataMap["delete_time"], ignoreCase = true)
                        ) {
                            deleteTime = dataMap["delete_time"]!!.toLong()
                        }
                        // With an email field, the sender is decided by exact, case-sensitive
                        // comparison. c_image, c_text, c_audio, c_video and c_documents are tried
                        // in that order, and the type code depends on the sender: c_text gives 0
                        // for userEmail and 4 for partnerEmail. If the email matches neither,
                        // newMessage stays the empty Content created above.
                        if (dataMap["email"] != null) {
                            if (dataMap["email"] == userEmail) {
                                // Among these records, only image, video and document ones take
                                // sContent as the fifth argument. Only video takes thumb as the
                                // seventh.
                                newMessage = if (dataMap["c_image"] != null) {
                                    Content(
                                        timestamp,
                                        userEmail,
                                        1,
                                        dataMap["c_image"],
                                        dataMap["sContent"],
                                        dataMap["key"],
                                        null,
                                        deleteTime,
                                        dataMap["redirect_key"],
                                        -1L,
                                        dataMap["status"]
                                    )
                                } else if (dataMap["c_text"] != null) {
                                    Content(
                                        timestamp,
                                        userEmail,
                                        0,
                                        dataMap["c_text"],
                                        null,
                                        dataMap["key"],
                                        null,
                                        deleteTime,
                                        dataMap["redirect_key"],
                                        -1L,
                                        dataMap["status"]
                                    )
                                } else if (dataMap["c_audio"] != null) {
                                    Content(
                                        timestamp,
                                        userEmail,
                                        3,
                                        dataMap["c_audio"],
                                        null,
                                        dataMap["key"],
                                        null,
                                        deleteTime,
                                        dataMap["redirect_key"],
                                        -1L,
                                        dataMap["status"]
                                    )
                                } else if (dataMap["c_video"] != null) {
                                    Content(
                                        timestamp,
                                        userEmail,
                                        2,
                                        dataMap["c_video"],
                                        dataMap["sContent"],
                                        dataMap["key"],
                                        dataMap["thumb"],
                                        deleteTime,
                                        dataMap["redirect_key"],
                                        -1L,
                                        dataMap["status"]
                                    )
                                } else if (dataMap["c_documents"] != null) {
                                    Content(
                                        timestamp,
                                        userEmail,
                                        14,
                                        dataMap["c_documents"],
                                        dataMap["sContent"],
                                        dataMap["key"],
                                        null,
                                        deleteTime,
                                        dataMap["redirect_key"],
                                        -1L,
                                        dataMap["status"]
                                    )
                                } else {
                                    // Reached when the email is the user's but no c_* key is
                                    // present, so an empty Content is stored in place of a
                                    // message.
                                    Content()
                                }
                            } else if (dataMap["email"] == partnerEmail) {
                                // Partner-sent records use codes 5, 4, 7, 6 and 13 where the local
                                // user's use 1, 0, 3, 2 and 14, paired by the same c_* key.
                                newMessage = if (dataMap["c_image"] != null) {
                                    Content(
                                        timestamp,
                                        partnerEmail,
                                        5,
                                        dataMap["c_image"],
                                        dataMap["sContent"],
                                        dataMap["key"],
                                        null,
                                        deleteTime,
                                        dataMap["redirect_key"],
                                        -1L,
                                        dataMap["status"]
                                    )
                                } else if (dataMap["c_text"] != null) {
                                    Content(
                                        timestamp,
                                        partnerEmail,
                                        4,
                                        dataMap["c_text"],
                                        null,
                                        dataMap["key"],
                                        null,
                                        deleteTime,
                                        dataMap["redirect_key"],
                                        -1L,
                                        dataMap["status"]
                                    )
                                } else if (dataMap["c_audio"] != null) {
                                    Content(
                                        timestamp,
                                        partnerEmail,
                                        7,
                                        dataMap["c_audio"],
                                        null,
                                        dataMap["key"],
                                        null,
                                        deleteTime,
                                        dataMap["redirect_key"],
                                        -1L,
                                        dataMap["status"]
                                    )
                                } else if (dataMap["c_video"] != null) {
                                    Content(
                                        timestamp,
                                        partnerEmail,
                                        6,
                                        dataMap["c_video"],
                                        dataMap["sContent"],
                                        dataMap["key"],
                                        dataMap["thumb"],
                                        deleteTime,
                                        dataMap["redirect_key"],
                                        -1L,
                                        dataMap["status"]
                                    )
                                } else if (dataMap["c_documents"] != null) {
                                    Content(
                                        timestamp,
                                        partnerEmail,
                                        13,
                                        dataMap["c_documents"],
                                        dataMap["sContent"],
                                        dataMap["key"],
                                        null,
                                        deleteTime,
                                        dataMap["redirect_key"],
                                        -1L,
                                        dataMap["status"]
                                    )
                                } else {
                                    Content()
                                }
                            }
                        } else if (dataMap["uo_image"] != null) {
                            // Without an email field, the uo_* and ut_* keys are tried in the
                            // order image, sticker, text, audio, video, documents. With myPosition
                            // 1, uo_image belongs to the local user with code 1; any other
                            // myPosition makes it the partner's with code 5.
                            newMessage = Content(
                                timestamp,
                                if (myPosition == 1) userEmail else partnerEmail,
                                if (myPosition == 1) 1 else 5,
                                dataMap["uo_image"],
                                dataMap["sContent"],
                                dataMap["key"],
                                null,
                                deleteTime,
                                dataMap["redirect_key"],
                                -1L,
                                dataMap["status"]
                            )
                        } else if (dataMap["ut_image"] != null) {
                            // Mirror of the uo_image case, keyed on myPosition 2. With myPosition
                            // 1, ut_image is attributed to partnerEmail with code 5.
                            newMessage = Content(
                                timestamp,
                                if (myPosition == 2) userEmail else partnerEmail,
                                if (myPosition == 2) 1 else 5,
                                dataMap["ut_image"],
                                dataMap["sContent"],
                                dataMap["key"],
                                null,
                                deleteTime,
                                dataMap["redirect_key"],
                                -1L,
                                dataMap["status"]
                            )
                        } else if (dataMap["uo_sticker"] != null) {
                            // Stickers use 17 for the local user and 18 for the partner. There is
                            // no c_sticker form, so only the prefixed keys create sticker records.
                            newMessage = Content(
                                timestamp,
                                if (myPosition == 1) userEmail else partnerEmail,
                                if (myPosition == 1) 17 else 18,
                                dataMap["uo_sticker"],
                                dataMap["sContent"],
                                dataMap["key"],
                                null,
                                deleteTime,
                                dataMap["redirect_key"],
                                -1L,
                                dataMap["status"]
                            )
                        } else if (dataMap["ut_sticker"] != null) {
                            newMessage = Content(
                                timestamp,
                                if (myPosition == 2) userEmail else partnerEmail,
                                if (myPosition == 2) 17 else 18,
                                dataMap["ut_sticker"],
                                dataMap["sContent"],
                                dataMap["key"],
                                null,
                                deleteTime,
                                dataMap["redirect_key"],
                                -1L,
                                dataMap["status"]
                            )
                        } else if (dataMap["uo_text"] != null) {
                            // Text records carry no sContent or thumb; the message itself goes in
                            // the fourth argument.
                            newMessage = Content(
                                timestamp,
                                if (myPosition == 1) userEmail else partnerEmail,
                                if (myPosition == 1) 0 else 4,
                                dataMap["uo_text"],
                                null,
                                dataMap["key"],
                                null,
                                deleteTime,
                                dataMap["redirect_key"],
                                -1L,
                                dataMap["status"]
                            )
                        } else if (dataMap["ut_text"] != null) {
                            newMessage = Content(
                                timestamp,
                                if (myPosition == 2) userEmail else partnerEmail,
                                if (myPosition == 2) 0 else 4,
                                dataMap["ut_text"],
                                null,
                                dataMap["key"],
                                null,
                                deleteTime,
                                dataMap["redirect_key"],
                                -1L,
                                dataMap["status"]
                            )
                        } else if (dataMap["uo_audio"] != null) {
                            newMessage = Content(
                                timestamp,
                                if (myPosition == 1) userEmail else partnerEmail,
                                if (myPosition == 1) 3 else 7,
                                dataMap["uo_audio"],
                                null,
                                dataMap["key"],
                                null,
                                deleteTime,
                                dataMap["redirect_key"],
                                -1L,
                                dataMap["status"]
                            )
                        } else if (dataMap["ut_audio"] != null) {
                            newMessage = Content(
                                timestamp,
                                if (myPosition == 2) userEmail else partnerEmail,
                                if (myPosition == 2) 3 else 7,
                                dataMap["ut_audio"],
                                null,
                                dataMap["key"],
                                null,
                                deleteTime,
                                dataMap["redirect_key"],
                                -1L,
                                dataMap["status"]
                            )
                        } else if (dataMap["uo_video"] != null) {
                            // Video is the only prefixed kind that passes thumb along with
                            // sContent.
                            newMessage = Content(
                                timestamp,
                                if (myPosition == 1) userEmail else partnerEmail,
                                if (myPosition == 1) 2 else 6,
                                dataMap["uo_video"],
                                dataMap["sContent"],
                                dataMap["key"],
                                dataMap["thumb"],
                                deleteTime,
                                dataMap["redirect_key"],
                                -1L,
                                dataMap["status"]
                            )
                        } else if (dataMap["ut_video"] != null) {
                            newMessage = Content(
                                timestamp,
                                if (myPosition == 2) userEmail else partnerEmail,
                                if (myPosition == 2) 2 else 6,
                                dataMap["ut_video"],
                                dataMap["sContent"],
                                dataMap["key"],
                                dataMap["thumb"],
                                deleteTime,
                                dataMap["redirect_key"],
                                -1L,
                                dataMap["status"]
                            )
                        } else if (dataMap["uo_documents"] != null) {
                            // Documents use 14 for the local user and 13 for the partner, matching
                            // the c_documents codes above.
                            newMessage = Content(
                                timestamp,
                                if (myPosition == 1) userEmail else partnerEmail,
                                if (myPosition == 1) 14 else 13,
                                dataMap["uo_documents"],
                                dataMap["sContent"],
                                dataMap["key"],
                                null,
                                deleteTime,
                                dataMap["redirect_key"],
                                -1L,
                                dataMap["status"]
                            )
                        } else if (dataMap["ut_documents"] != null) {
                            newMessage = Content(
                                timestamp,
                                if (myPosition == 2) userEmail else partnerEmail,
                                if (myPosition == 2) 14 else 13,
                                dataMap["ut_documents"],
                                dataMap["sContent"],
                                dataMap["key"],
                                null,
                                deleteTime,
                                dataMap["redirect_key"],
                                -1L,
                                dataMap["status"]
                            )
                        }
                        // The alert is suppressed while chat_activity_visible is true, but the
                        // record is still stored and announced below. The timestamp passed is the
                        // payload's send time when one was given.
                        if (!AppPrefs.getBooleanPref("chat_activity_visible")) {
                            showNotification(
                                notificationTitle!!,
                                notificationText!!,
                                "chat_type",
                                newMessage.key,
                                timestamp
                            )
                        }
                        if (newMessage.key != null) {
                            // store the message only if no message with the same key exists yet
                            val box = DataStore.boxStore.j(Content::class.java)
                            val builder = box.e()
                            builder.t(ContentEntityInfo.key, newMessage.key)
                            // The chain's result is cast to Content? and checked for null. A
                            // non-null result means newMessage is not passed to box.d.
                            val existing = builder.c().t() as Content?
                            if (existing != null) {
                                existing.status.equals("seen", ignoreCase = true)
                            } else {
                                newMessage.id = 0L
                                box.d(newMessage)
                            }
                        }
                        // chat_create is posted whether or not a record with the same key already
                        // existed, and also when newMessage is the empty Content.
                        val eventIntent1 = Intent()
                        eventIntent1.action = "com.example.withu.message.chat"
                        eventIntent1.putExtra("chat_type", "chat_create")
                        eventIntent1.putExtra("incoming_message", newMessage)
                        org.greenrobot.eventbus.EventBus.getDefault().post(EventIntent(eventIntent1))
                        // mark.as.read goes through helpers.EventPoster with the default bus, not
                        // a direct post like the other events.
                        val eventIntent2 = Intent()
                        eventIntent2.action = "com.example.withu.mark.as.read"
                        helpers.EventPoster.post(eventIntent2, org.greenrobot.eventbus.EventBus.getDefault())
                    }
                }
            }
        }
    }

    /**
     * Builds and posts one alert of the given type. The tap target is picked ignoring case, but
     * the later when on msgType is case-sensitive, so only lowercase type names reach the styled
     * paths. Every call in this class passes lowercase names.
     */
    fun showNotification(
        title: String,
        message: String,
        msgType: String,
        key: String?,
        timestamp: Long
    ) {
        // The whole method is a no-op when the user has turned notifications off.
        if (notificationsEnabled) {
            var notificationIntent = Intent(
                WITHU.getAppContext(),
                MainActivity::class.java
            )
            // MainActivity is the default target. Chat opens ChatActivity, note opens
            // NotepadActivity with _edit_type update, and event opens EditEventActivity. Each
            // target gets the key extra, which may be null.
            if ("chat_type".equals(msgType, ignoreCase = true)) {
                notificationIntent = Intent(WITHU.getAppContext(), ChatActivity::class.java)
            } else if ("note_type".equals(msgType, ignoreCase = true)) {
                notificationIntent = Intent(WITHU.getAppContext(), NotepadActivity::class.java)
                notificationIntent.putExtra("_edit_type", "update")
            } else if ("event_type".equals(msgType, ignoreCase = true)) {
                notificationIntent = Intent(WITHU.getAppContext(), EditEventActivity::class.java)
            }
            notificationIntent.putExtra("key", key)
            // setFlags then addFlags leaves NEW_TASK, REORDER_TO_FRONT and CLEAR_TOP, the same
            // combination the connection-request intent in doWork uses.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            when (msgType) {
                "mood_type" -> {
                    // A mood line joins the shared messagingStyle only when the session has a
                    // moodPerson. Otherwise the alert falls back to the inbox style or plain big
                    // text chosen further down.
                    val session = chatSession!!
                    val channelId = session.context.getString(R.string.default_notification_channel_id)
                    if (session.moodPerson != null) {
                        val moodMessage = NotificationCompat.MessagingStyle.Message(message, System.currentTimeMillis(), session.moodPerson)
                        session.messagingStyle.addMessage(moodMessage)
                    }
                    // Request code 100 is shared with the other paths. PendingIntent matching
                    // compares component and action but not extras, so with FLAG_ONE_SHOT alone a
                    // still-live matching pending intent is returned as it was first created.
                    val activity = PendingIntent.getActivity(
                        session.context,
                        100,
                        notificationIntent,
                        PendingIntent.FLAG_ONE_SHOT
                    )
                    val builder = NotificationCompat.Builder(session.context, channelId)
                    // A null service skips posting entirely at the end, though the channel and
                    // builder setup still run.
                    val systemService =
                        session.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val channelName = session.context.getString(R.string.default_notification_channel_name)
                        val channelDescription =
                            session.context.getString(R.string.default_notification_channel_description)
                        val attributes = AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
                        channel.description = channelDescription
                        channel.enableLights(true)
                        channel.enableVibration(session.vibrationEnabled)
                        channel.vibrationPattern = session.vibrationPattern
                        channel.lightColor = Color.RED
                        channel.setSound(session.soundUri, attributes)
                        channel.setBypassDnd(true)
                        channel.lockscreenVisibility = session.lockscreenVisibility
                        channel.setShowBadge(true)
                        systemService?.createNotificationChannel(channel)
                        builder.setContentTitle(title)
                        builder.setSmallIcon(R.mipmap.ic_launcher)
                        builder.setLargeIcon(session.largeIcon)
                        // msg is the value of Notification.CATEGORY_MESSAGE, which lets the system
                        // rank this as a message alert.
                        builder.setCategory("msg")
                        builder.setVibrate(session.vibrationPattern)
                        builder.setColor(androidx.core.content.ContextCompat.getColor(session.context, R.color.colorPrimary))
                        builder.setAutoCancel(true)
                        val bigTextStyle = androidx.core.app.NotificationCompat.BigTextStyle()
                        bigTextStyle.bigText(message)
                        builder.setStyle(bigTextStyle)
                        builder.setVisibility(session.lockscreenVisibility)
                        builder.setNumber(session.notificationCount)
                        builder.setContentIntent(activity)
                    } else {
                        builder.setContentTitle(title)
                        builder.setSmallIcon(R.mipmap.ic_launcher)
                        builder.setLargeIcon(session.largeIcon)
                        builder.setCategory("msg")
                        builder.setVibrate(session.vibrationPattern)
                        // Before Android O there are no channels, so the sound is set on the
                        // builder instead of the channel.
                        builder.setSound(session.soundUri)
                        val bigTextStyle = androidx.core.app.NotificationCompat.BigTextStyle()
                        bigTextStyle.bigText(message)
                        builder.setStyle(bigTextStyle)
                        builder.setColor(androidx.core.content.ContextCompat.getColor(session.context, R.color.colorPrimary))
                        builder.setAutoCancel(true)
                        builder.setVisibility(session.lockscreenVisibility)
                        builder.setNumber(session.notificationCount)
                        builder.setContentIntent(activity)
                    }
                    // The last setStyle call wins. messagingStyle replaces the big text when a
                    // moodPerson exists; otherwise a non-null inboxStyle does. The big text
                    // remains only when neither applies.
                    val messagingStyle: NotificationCompat.Style? = session.messagingStyle
                    if (session.moodPerson != null && messagingStyle != null) {
                        builder.setStyle(messagingStyle)
                    } else {
                        val inboxStyle: NotificationCompat.Style? = session.inboxStyle
                        if (inboxStyle != null) {
                            builder.setStyle(inboxStyle)
                        }
                    }
                    if (systemService != null) {
                        val notification = builder.build()
                        if (notification != null) {
                            WITHU.getAppContext()
                            // The mood and typed paths all notify with id 109 and no tag. A new
                            // alert therefore replaces whatever one of them showed before instead
                            // of stacking. The badger receives the session's count first.
                            com.alravio.withu.modules.shortcutbadger.ShortcutBadger.applyNotification(notification, session.notificationCount)
                            systemService.notify(109, notification)
                        }
                    }
                }
                "admin_type", "event_type", "chat_type", "note_type" -> {
                    // Android N and later get the full alert with messaging or inbox style and
                    // reply actions. Older versions drop to the plain builder after this block.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val session = chatSession!!
                        val isChat = "chat_type".equals(msgType, ignoreCase = true)
                        val channelId = session.context.getString(R.string.default_notification_channel_id)
                        val userPerson: Person? = session.userPerson
                        val partnerPerson: Person? = session.partnerPerson
                        // With both people known, the message joins the shared messagingStyle,
                        // stamped with the given timestamp. Otherwise it feeds the inbox summary
                        // kept in ChatSession's static counters, which outlive this worker
                        // instance.
                        if (userPerson != null && partnerPerson != null) {
                            val chatMessage = NotificationCompat.MessagingStyle.Message(message, timestamp, partnerPerson)
                            session.messagingStyle.addMessage(chatMessage)
                        } else {
                            // inbox style keeps at most the first lines and a count of the messages
                            if (ChatSession.messageCount <= 4) {
                                ChatSession.messageLines.add(message)
                            }
                            // Trace: with messageCount 1 on entry, count is 1, the title becomes
                            // the title plus the plural for 1, one line is added and messageCount
                            // becomes 2. With 5 on entry, the message is not kept in messageLines,
                            // the stored lines are added again, count is 5, messageCount becomes
                            // 6, and the summary reads +2 followed by the more string.
                            if (ChatSession.messageCount == 1) {
                                val count = ChatSession.messageCount++
                                val summaryTitle = "$title (" +
                                        session.context.resources.getQuantityString(R.plurals.message, count, count) + ")"
                                session.inboxStyle!!.setBigContentTitle(summaryTitle)
                                val inboxStyle: NotificationCompat.InboxStyle = session.inboxStyle!!
                                inboxStyle.addLine(message)
                            } else {
                                // Postfix increment: count holds the value from before the step,
                                // so the title shows the count that was current on entry.
                                val count = ChatSession.messageCount++
                                val summaryTitle = "$title (" +
                                        session.context.resources.getQuantityString(R.plurals.message, count, count) + ")"
                                session.inboxStyle!!.setBigContentTitle(summaryTitle)
                                // Every stored line is added again on each call, onto the same
                                // session.inboxStyle object.
                                for (line in ChatSession.messageLines) {
                                    val inboxStyle: NotificationCompat.InboxStyle = session.inboxStyle!!
                                    inboxStyle.addLine(line)
                                }
                                if (ChatSession.messageCount > 4) {
                                    val inboxStyle: NotificationCompat.Style = session.inboxStyle!!
                                    val summaryText = "+${ChatSession.messageCount - 4}" +
                                            session.context.getString(R.string.more)
                                    (inboxStyle as NotificationCompat.InboxStyle).setSummaryText(summaryText)
                                }
                            }
                        }
                        // Unlike the mood path, FLAG_UPDATE_CURRENT refreshes the extras of a
                        // matching pending intent, so a tap opens with the latest key.
                        val activity = PendingIntent.getActivity(
                            session.context,
                            100,
                            notificationIntent,
                            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                        // Reply and mark-as-read both target LocalBroadcastReceiver with request
                        // code 100. Their actions differ, so they remain separate pending intents.
                        val replyIntent = Intent(session.context, LocalBroadcastReceiver::class.java)
                        replyIntent.action = "reply_action"
                        val replyPendingIntent = PendingIntent.getBroadcast(
                            session.context,
                            100,
                            replyIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                        )
                        val replyLabel = session.context.getString(R.string.reply)
                        val allowedDataTypes = HashSet<String>()
                        val extras = Bundle()
                        // The receiver must read the typed text under key_reply_action, the
                        // RemoteInput result key set here. Free-form input lets the user type any
                        // reply rather than pick from choices.
                        val remoteInput = RemoteInput.Builder("key_reply_action").setLabel(replyLabel).setAllowFreeFormInput(true).addExtras(extras).build()
                        val replyActionBuilder = androidx.core.app.NotificationCompat.Action.Builder(R.mipmap.ic_launcher, replyLabel, replyPendingIntent)
                        replyActionBuilder.addRemoteInput(remoteInput)
                        // Lets the platform suggest generated replies alongside free typing on
                        // surfaces that support them.
                        replyActionBuilder.setAllowGeneratedReplies(true)
                        val replyAction = replyActionBuilder.build()
                        val markAsReadIntent = Intent(session.context, LocalBroadcastReceiver::class.java)
                        markAsReadIntent.action = "mark_as_read_action"
                        // FLAG_CANCEL_CURRENT drops any earlier mark-as-read pending intent and
                        // creates a new one. An action still held by an older alert then stops
                        // working.
                        val markAsReadPendingIntent = PendingIntent.getBroadcast(
                            session.context,
                            100,
                            markAsReadIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT
                        )
                        val markAsReadLabel = session.context.getString(R.string.mark_as_read)
                        val markAsReadAction =
                            androidx.core.app.NotificationCompat.Action.Builder(R.mipmap.ic_launcher, markAsReadLabel, markAsReadPendingIntent).build()
                        val builder = NotificationCompat.Builder(session.context, channelId)
                        val systemService =
                            session.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val channelName = session.context.getString(R.string.default_notification_channel_name)
                            val channelDescription =
                                session.context.getString(R.string.default_notification_channel_description)
                            val attributes = AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build()
                            val channel =
                                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
                            channel.description = channelDescription
                            channel.enableLights(true)
                            channel.enableVibration(session.vibrationEnabled)
                            channel.vibrationPattern = session.vibrationPattern
                            channel.lightColor = Color.RED
                            channel.setSound(session.soundUri, attributes)
                            channel.setBypassDnd(true)
                            channel.lockscreenVisibility = session.lockscreenVisibility
                            channel.setShowBadge(true)
                            systemService?.createNotificationChannel(channel)
                            builder.setContentTitle(title)
                            builder.setSmallIcon(R.mipmap.ic_launcher)
                            builder.setLargeIcon(session.largeIcon)
                            builder.setCategory("msg")
                            builder.setVibrate(session.vibrationPattern)
                            builder.setColor(androidx.core.content.ContextCompat.getColor(session.context, R.color.colorPrimary))
                            builder.setAutoCancel(true)
                            val bigTextStyle = androidx.core.app.NotificationCompat.BigTextStyle()
                            bigTextStyle.bigText(message)
                            builder.setStyle(bigTextStyle)
                            builder.setVisibility(session.lockscreenVisibility)
                            builder.setNumber(session.notificationCount)
                            builder.setContentIntent(activity)
                            // Only on Android O and later is the conversation marked as one-to-one
                            // before the style is applied. The older branch applies the style
                            // unchanged.
                            val messagingStyle: NotificationCompat.MessagingStyle? = session.messagingStyle
                            if (session.userPerson != null && session.partnerPerson != null && messagingStyle != null) {
                                messagingStyle.setGroupConversation(false)
                                builder.setStyle(messagingStyle)
                            } else {
                                val inboxStyle: NotificationCompat.Style? = session.inboxStyle
                                if (inboxStyle != null) {
                                    builder.setStyle(inboxStyle)
                                }
                            }
                        } else {
                            builder.setContentTitle(title)
                            builder.setSmallIcon(R.mipmap.ic_launcher)
                            builder.setLargeIcon(session.largeIcon)
                            builder.setCategory("msg")
                            builder.setVibrate(session.vibrationPattern)
                            builder.setSound(session.soundUri)
                            val bigTextStyle = androidx.core.app.NotificationCompat.BigTextStyle()
                            bigTextStyle.bigText(message)
                            builder.setStyle(bigTextStyle)
                            builder.setColor(androidx.core.content.ContextCompat.getColor(session.context, R.color.colorPrimary))
                            builder.setAutoCancel(true)
                            builder.setVisibility(session.lockscreenVisibility)
                            builder.setNumber(session.notificationCount)
                            builder.setContentIntent(activity)
                            val messagingStyle: NotificationCompat.Style? = session.messagingStyle
                            if (session.userPerson != null && session.partnerPerson != null && messagingStyle != null) {
                                builder.setStyle(messagingStyle)
                            } else {
                                val inboxStyle: NotificationCompat.Style? = session.inboxStyle
                                if (inboxStyle != null) {
                                    builder.setStyle(inboxStyle)
                                }
                            }
                        }
                        // Reply and mark-as-read buttons are attached only to chat alerts. Admin,
                        // note and event alerts get just the tap intent.
                        if (isChat) {
                            builder.addAction(replyAction)
                            builder.addAction(markAsReadAction)
                        }
                        if (systemService != null) {
                            val notification = builder.build()
                            if (notification != null) {
                                WITHU.getAppContext()
                                com.alravio.withu.modules.shortcutbadger.ShortcutBadger.applyNotification(notification, session.notificationCount)
                                systemService.notify(109, notification)
                            }
                        }
                        return
                    }
                    // Before Android N, a simpler alert is built with no channel, actions or
                    // messaging style, only big text and a content line.
                    val session = chatSession!!
                    val channelId = session.context.getString(R.string.default_notification_channel_id)
                    val activity = PendingIntent.getActivity(
                        session.context,
                        100,
                        notificationIntent,
                        PendingIntent.FLAG_ONE_SHOT
                    )
                    val builder = NotificationCompat.Builder(session.context, channelId)
                    val systemService =
                        session.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    builder.setContentTitle(title)
                    builder.setSmallIcon(R.mipmap.ic_launcher)
                    builder.setLargeIcon(session.largeIcon)
                    builder.setCategory("msg")
                    builder.setVibrate(session.vibrationPattern)
                    builder.setSound(session.soundUri)
                    builder.setColor(androidx.core.content.ContextCompat.getColor(session.context, R.color.colorPrimary))
                    val bigTextStyle = androidx.core.app.NotificationCompat.BigTextStyle()
                    bigTextStyle.bigText(message)
                    builder.setStyle(bigTextStyle)
                    builder.setAutoCancel(true)
                    builder.setVisibility(session.lockscreenVisibility)
                    builder.setNumber(session.notificationCount)
                    builder.setContentIntent(activity)
                    // Trace: with messageCount 1, the message itself is shown and the counter
                    // stays at 1. With 3, the text is "3" followed by the messages string, and the
                    // counter becomes 4. The count and string are joined with no space.
                    if (ChatSession.messageCount == 1) {
                        builder.setContentText(message)
                    } else {
                        builder.setContentText("${ChatSession.messageCount++}" + session.context.getString(R.string.messages))
                    }
                    if (systemService != null) {
                        val notification = builder.build()
                        if (notification != null) {
                            WITHU.getAppContext()
                            com.alravio.withu.modules.shortcutbadger.ShortcutBadger.applyNotification(notification, session.notificationCount)
                            systemService.notify(109, notification)
                        }
                    }
                }
                else -> chatSession!!.showDefaultNotification(
                    title,
                    message,
                    notificationIntent
                )
            }
        }
    }

    /**
     * Marks the partner profile for refresh. Both preference flags are written and the UI event is
     * posted before WITHU.startUploader is called. Repeated calls set the same true values, but
     * each call posts another event and calls the uploader again.
     */
    fun markProfileUpdated() {
        AppPrefs.putBooleanPref("_is_partner_profile_update_required", true)
        val eventIntent = Intent()
        eventIntent.action = "com.example.withu.user"
        eventIntent.putExtra("is_partner_update", true)
        org.greenrobot.eventbus.EventBus.getDefault().post(EventIntent(eventIntent))
        AppPrefs.putBooleanPref("initiate_sent_upload", true)
        WITHU.startUploader()
    }

}
