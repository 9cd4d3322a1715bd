/*
 * Marks the couple's unseen messages as read, both locally and on the server. When a user is
 * signed in and a couple room key is stored, doWork takes DataStore's unseen contents and sets
 * each stored ObjectBox copy to seen with the current time. It then posts a mark-as-read
 * EventIntent on EventBus and passes the same list to sendReadReceipts. That method updates each
 * qualifying message in the couple's memories collection and sends the partner one notification
 * listing the updated keys. Nothing is done when the list is empty.
 */
package com.alravio.withu.workers

import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.alravio.withu.model.Content
import com.alravio.withu.model.ContentEntityInfo as Content_
import com.alravio.withu.model.EventIntent
import app.emoticon.JsonUtils
import app.emoticon.MediaFiles
import io.objectbox.Box
import app.notify.PartnerNotifier
import org.greenrobot.eventbus.EventBus
import app.store.DataStore
import app.ui.AppPrefs
import java.util.HashMap

public class MarkAsReadWorker(appContext: Context, params: WorkerParameters) : Worker(appContext, params) {

    lateinit var dbHelper: DataStore
    var currentUser: FirebaseUser? = null
    var unseenMessages: List<Content> = ArrayList()

    override fun doWork(): Result {
        try {
            currentUser = FirebaseAuth.getInstance().currentUser
            if (currentUser != null) {
                dbHelper = DataStore.getInstance()
                val storedCoupleKey = AppPrefs.getStringPrefOrNull("coupleRoomKey")
                if (storedCoupleKey != null) {
                    // A null result from DataStore becomes an empty list, which ends the run.
                    unseenMessages = dbHelper.unseenContents ?: ArrayList()
                    if (!unseenMessages.isEmpty()) {
                        val localUnseenMessages: List<Content> = unseenMessages
                        for (messageItem in localUnseenMessages) {
                            if (messageItem != null && messageItem.getKey() != null) {
                                val messageUniqueKey = messageItem.getKey()
                                if (messageUniqueKey != null) {
                                    // Mark the locally stored copy of the message as seen
                                    val messageBox: Box<Content> = DataStore.boxStore.boxFor(Content::class.java)
                                    val queryBuilder = messageBox.query()
                                    queryBuilder.equal(Content_.key, messageUniqueKey)
                                    val fetchedQuery = queryBuilder.build()
                                    val fetchedMessage = fetchedQuery.findFirst() as Content?
                                    fetchedQuery.close()
                                    if (fetchedMessage != null) {
                                        fetchedMessage.setStatus("seen")
                                        fetchedMessage.setSeenTime(System.currentTimeMillis())
                                        // put on an entity that already has an id updates that
                                        // row.
                                        messageBox.put(fetchedMessage)
                                    }
                                }
                            }
                        }
                        val readReceiptIntent = Intent()
                        readReceiptIntent.setAction("com.example.withu.mark.as.read")
                        EventBus.getDefault().post(EventIntent(readReceiptIntent))
                        sendReadReceipts(localUnseenMessages)
                    }
                }
            }
            return Result.success()
        } catch (e: Exception) {
            return Result.failure()
        }
    }

    /**
     * A message qualifies when it has a valid key and a status, was sent by someone other than the
     * current user (emails compared ignoring case) and its status is not seen. The partner
     * notification is sent whenever the list is non-empty, even if no message qualified. Keys k1
     * and k2 give read_event "k1,k2".
     */
    fun sendReadReceipts(unseenMessages: List<Content>?) {
        if (unseenMessages != null && !unseenMessages.isEmpty()) {
            val messageReceiptIds = StringBuilder("")
            val localUnseenMessages = unseenMessages
            val totalMessages = localUnseenMessages.size
            for (i in 0 until totalMessages) {
                val messageItem = localUnseenMessages.get(i)
                if (messageItem != null && MediaFiles.isValidString(messageItem.getKey()) && unseenMessages.get(i).getStatus() != null) {
                    val currentMessageSenderEmail = messageItem.getUserEmail()
                    if (!currentMessageSenderEmail.equals(currentUser!!.email, ignoreCase = true) && !unseenMessages.get(i).getStatus().equals("seen", ignoreCase = true)) {
                        val receiptUpdateData = HashMap<String, Any>()
                        val currentDestroySeconds = unseenMessages.get(i).getDestroySeconds()
                        // seen_time is set only for messages whose getDestroySeconds is non-zero,
                        // and it uses the server's clock.
                        if (currentDestroySeconds != 0L) {
                            receiptUpdateData["seen_time"] = FieldValue.serverTimestamp()
                        }
                        receiptUpdateData["status"] = "seen"
                        // A Firestore update only changes an existing document and fails if the
                        // memory is missing. The call is not awaited, so the notification below
                        // can go out first.
                        FirebaseFirestore.getInstance().collection("couples").document(AppPrefs.getString("coupleRoomKey"))
                            .collection("memories").document(unseenMessages.get(i).getKey()).update(receiptUpdateData)
                        // Adds a comma only between keys, never before the first one.
                        if (messageReceiptIds.isNotEmpty()) {
                            messageReceiptIds.append(",")
                        }
                        messageReceiptIds.append(unseenMessages.get(i).getKey())
                    }
                }
            }
            val messagePayload = HashMap<String, Any>()
            messagePayload["read_event"] = messageReceiptIds.toString()
            val partnerNotifier = PartnerNotifier()
            partnerNotifier.sendPartnerNotification(JsonUtils.toJson(messagePayload))
        }
    }

}
