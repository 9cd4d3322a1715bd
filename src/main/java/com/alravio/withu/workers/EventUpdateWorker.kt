/*
 * Publishes the signed-in user's birthday and anniversary as event documents in Firestore. doWork
 * needs a user with a valid uid, CoupleHelper.hasFirebaseUser and a local profile from DataStore.
 * Each date is written only when it is greater than 1000, so a date of 0 writes nothing. Each
 * event goes to the top-level events collection and, when the couple is connected with a valid
 * room key, also to that couple's events subcollection. Document ids are the uid plus a fixed
 * type, so rerunning the worker overwrites the same two documents instead of adding new ones.
 */
package com.alravio.withu.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.alravio.withu.R
import com.alravio.withu.application.WITHU
import app.emoticon.CoupleHelper
import app.emoticon.MediaFiles
import app.store.DataStore
import app.ui.AppPrefs
import java.util.HashMap
import java.util.Locale

public class EventUpdateWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    lateinit var dbHelper: DataStore
    var eventsRef: CollectionReference? = null
    var currentUser: FirebaseUser? = null

    override fun doWork(): Result {
        try {
            currentUser = FirebaseAuth.getInstance().currentUser
            if (currentUser != null) {
                val validUserUid = currentUser!!.uid
                if (MediaFiles.isValidString(validUserUid)) {
                    dbHelper = DataStore.getInstance()
                    if (CoupleHelper.hasFirebaseUser()) {
                        val appInstance = WITHU.getInstance()
                        eventsRef = FirebaseFirestore.getInstance().collection("events")
                        // The couple's copy, which a new device restores from
                        val coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey")
                        // Null when the couple is not connected or no valid room key is stored;
                        // the ?. calls below then skip the couple copy.
                        val coupleEventsRef = if (CoupleHelper.isConnected() && MediaFiles.isValidString(coupleRoomKey))
                            FirebaseFirestore.getInstance().collection("couples").document(coupleRoomKey!!).collection("events") else null
                        val localUserProfile = dbHelper.getUserByEmail(currentUser!!.email)
                        if (localUserProfile != null) {
                            if (localUserProfile.birthdate > 1000) {
                                val eventData = HashMap<String, Any>()
                                // The title is the love name followed by the localized birthday
                                // string.
                                eventData["e_title"] = localUserProfile.loveName + WITHU.getAppContext().getString(R.string.es_birthday)
                                val globalWishSuffix = WITHU.getAppContext().getString(R.string.wish_happy_birthday)
                                // Fills the love name into the localized wish template.
                                val eventContentMessage = String.format(globalWishSuffix, localUserProfile.loveName)
                                val typeDocId = "birthday"
                                eventData["sContent"] = eventContentMessage
                                eventData["uid"] = currentUser!!.uid
                                // eType 0 marks the birthday and 1 marks the anniversary.
                                eventData["eType"] = 0
                                eventData["eDate"] = localUserProfile.birthdate
                                // A placeholder that Firestore replaces with the server's time
                                // when it writes the document.
                                eventData["time"] = FieldValue.serverTimestamp()
                                // Locale.ENGLISH keeps the id independent of the device locale;
                                // uid "abc" gives "abc_birthday".
                                val documentId = String.format(Locale.ENGLISH, "%s_%s", currentUser!!.uid, typeDocId)
                                // set without merge replaces the whole document, and the write is
                                // not awaited.
                                eventsRef!!.document(documentId).set(eventData)
                                coupleEventsRef?.document(documentId)?.set(eventData)
                            }
                            if (localUserProfile.annidate > 1000) {
                                val eventData = HashMap<String, Any>()
                                val localAppContext = WITHU.getAppContext()
                                val dynamicEventTitle = localAppContext.getString(R.string.anniversary)
                                eventData["e_title"] = dynamicEventTitle
                                val globalWishSuffix = WITHU.getAppContext().getString(R.string.wish_both_anniversary)
                                eventData["sContent"] = globalWishSuffix
                                eventData["uid"] = currentUser!!.uid
                                val typeDocId = "anniversary"
                                eventData["eType"] = 1
                                eventData["eDate"] = localUserProfile.annidate
                                eventData["time"] = FieldValue.serverTimestamp()
                                val documentId = String.format(Locale.ENGLISH, "%s_%s", currentUser!!.uid, typeDocId)
                                eventsRef!!.document(documentId).set(eventData)
                                coupleEventsRef?.document(documentId)?.set(eventData)
                            }
                        }
                    }
                }
            }
            // Success is also returned when no user, profile or date qualified; only an exception
            // gives failure.
            return Result.success()
        } catch (e: Exception) {
            return Result.failure()
        }
    }

}
