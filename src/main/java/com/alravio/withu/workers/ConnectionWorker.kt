/*
 * Confirms a couple connection between the signed-in user and a partner named in the work input.
 * doWork sets the Firestore references, the current user, the partner email, the connection flag
 * and the action. It then looks for a couple document where the partner is user one and this user
 * is user two, and hands the result to MultiSuccessListener along with this worker.
 * confirmConnection uses that shared state to mark the user connected, merge this user's uid into
 * the couple document, save the couple in AppPrefs, fetch the partner's user document, push a
 * notification and post an event. coupleRoomKey and partnerUserId are not set here, so they must
 * be filled before confirmConnection runs.
 */
package com.alravio.withu.workers

import android.content.Context
import android.content.Intent
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.alravio.withu.application.WITHU
import app.emoticon.CoupleHelper
import app.emoticon.JsonUtils
import app.emoticon.MediaFiles
import helpers.EventPoster
import app.listeners.MultiSuccessListener
import listeners.PartnerDocumentListener
import app.notify.PartnerNotifier
import org.greenrobot.eventbus.EventBus
import app.store.DataStore
import app.ui.AppPrefs
import java.util.HashMap

public class ConnectionWorker(appContext: Context, params: WorkerParameters) : Worker(appContext, params) {
    lateinit var dbHelper: DataStore
    var usersRef: CollectionReference? = null
    @JvmField var couplesRef: CollectionReference? = null
    @JvmField var currentUser: FirebaseUser? = null
    @JvmField var requestPending: Boolean = false
    var connected: Boolean = false
    @JvmField var partnerEmail: String? = null
    @JvmField var coupleRoomKey: String? = null
    @JvmField var partnerUserId: String? = null
    var action: String? = null

    override fun doWork(): Result {
         currentUser = FirebaseAuth.getInstance().currentUser
        if (currentUser != null) {
            dbHelper = DataStore.getInstance()
            WITHU.getInstance()
            usersRef = FirebaseFirestore.getInstance().collection("users")
            couplesRef = FirebaseFirestore.getInstance().collection("couples")
            try {
                val inputData: Data = getInputData()
                val localUserProfile = dbHelper.getUserByEmail(currentUser!!.email)
                if (localUserProfile != null) {
                    partnerEmail = inputData.getString("email")
                    val connectionValue = inputData.keyValueMap.get("connection")
                    // Read from keyValueMap so that a missing or non-Boolean value becomes false.
                    connected = if (connectionValue is Boolean) connectionValue else false
                    action = inputData.getString("action")
                    if (MediaFiles.isValidString(partnerEmail)) {
                        val validUserEmail = currentUser!!.email
                        if (validUserEmail != null) {
                            val currentPartnerEmail = partnerEmail
                            if (!currentUser!!.email.equals(currentPartnerEmail, ignoreCase = true)) {
                                // Look for a couple entry where the partner invited this user
                                var query: Query = couplesRef!!.whereEqualTo("user_two_email", currentUser!!.email).whereEqualTo("user_one_email", currentPartnerEmail!!)
                                // The query runs asynchronously and doWork returns before the
                                // listener sees the result, so success only means the lookup was
                                // started.
                                query.get().addOnSuccessListener(MultiSuccessListener(this, currentPartnerEmail, 1))
                            }
                        }
                    }
                }
                // Also reached when there is no local profile or the partner email is invalid.
                return Result.success()
            } catch (e: Exception) {
                return Result.failure()
            }
        }
        return Result.failure()
    }

    /**
     * partnerPosition is the couple-document field that receives this user's uid. myPosition is
     * saved to AppPrefs and decides the email order in the push. Any action other than
     * confirm_connection_action, including null, only clears requestAccepted and requestSent.
     */
    fun confirmConnection(partnerPosition: String, myPosition: Int) {
        if (action.equals("confirm_connection_action", ignoreCase = true)) {
            // When CoupleHelper.isNotPartner reports that this partner email differs from the
            // current pairing, the existing partner is disconnected first.
            if (CoupleHelper.isNotPartner(currentUser!!.email, partnerEmail)) {
                CoupleHelper.disconnectPartner(WITHU.getAppContext(), false)
            }
            usersRef!!.document(currentUser!!.uid).update("availability", "connected")
            val connectionData = HashMap<String, Any>()
            connectionData[partnerPosition] = currentUser!!.uid
            connectionData["connection"] = true
            // SetOptions.merge writes only these two fields and keeps the rest of the couple
            // document.
            couplesRef!!.document(coupleRoomKey!!).set(connectionData, SetOptions.merge())
            AppPrefs.putIntPref("myPosition", myPosition)
            AppPrefs.putBooleanPref("connection", true)
            AppPrefs.putStringPref("coupleRoomKey", coupleRoomKey)
            AppPrefs.putStringPref("partner_USER_ID", partnerUserId)
            AppPrefs.putStringPref("partnerEmail", partnerEmail)
            AppPrefs.putStringPref("mineEmail", currentUser!!.email)
            AppPrefs.putBooleanPref("requestSent", true)
            AppPrefs.putBooleanPref("requestAccepted", true)
            val localPartnerUserId = partnerUserId
            val localPartnerEmail = partnerEmail
            if (localPartnerUserId != null && localPartnerEmail != null) {
                usersRef!!.document(localPartnerUserId).get().addOnCompleteListener(PartnerDocumentListener(this, localPartnerEmail, 3))
            }
            // Throws if partnerEmail is null, and this line is outside the try below, so that
            // exception reaches the caller.
            val confirmedPartnerEmail = partnerEmail!!
            try {
                val pushMessageData = HashMap<String, Any?>()
                pushMessageData["email"] = confirmedPartnerEmail
                if (myPosition == 2) {
                    pushMessageData["user_one_email"] = confirmedPartnerEmail
                    pushMessageData["user_two_email"] = currentUser!!.email
                } else {
                    pushMessageData["user_one_email"] = currentUser!!.email
                    pushMessageData["user_two_email"] = confirmedPartnerEmail
                }
                pushMessageData["uid"] = currentUser!!.uid
                // Replaces the partner email stored under "email" above, so the payload carries
                // the sender's own address while the partner's sits in current_partner_email.
                pushMessageData["email"] = currentUser!!.email
                pushMessageData["current_partner_email"] = confirmedPartnerEmail
                pushMessageData["connection"] = "connected"

                val partnerRequestNotifier = PartnerNotifier()
                partnerRequestNotifier.sendNotification(JsonUtils.toJson(pushMessageData))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // True only when the input connection flag was false or absent, so the event is posted
            // only in that case.
            if (!connected == true) {
                val broadcastIntent = Intent().apply {
                    setAction("com.example.withu.connection")
                    putExtra("connection", "connected")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
                EventPoster.post(broadcastIntent, EventBus.getDefault())
            }
        } else {
            AppPrefs.putBooleanPref("requestAccepted", false)
            AppPrefs.putBooleanPref("requestSent", false)
        }
    }

}
