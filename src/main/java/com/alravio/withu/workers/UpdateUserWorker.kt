package com.alravio.withu.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.alravio.withu.model.User
import network.NetworkMonitor
import app.store.DataStore
import app.emoticon.MediaFiles

class UpdateUserWorker(appContext: Context,
                       workerParams: WorkerParameters): Worker(appContext,workerParams)
{
    var database: DataStore? = null
    var documentReference: DocumentReference? = null
    @JvmField var user: User? =null
    /**
     * Runs on a WorkManager background thread and always finishes with Success unless an exception
     * is thrown, including when no user is signed in, no matching local profile exists or the
     * device is offline, in which case nothing is written.
     */
    override fun doWork(): Result {
        return try
        {
            database = DataStore.getInstance()
            val auth = FirebaseAuth.getInstance()
            val firebaseUser = auth.currentUser
            if(firebaseUser != null)
            {
                // The local profile is looked up by the signed-in Firebase uid and kept in the
                // user field for the rest of this run.
                user = database!!.getUserByUid(firebaseUser.uid)
                // Writes happen only when the stored record's uid matches the signed-in uid
                // ignoring case, so a profile cached for another account is never pushed to this
                // account's document.
                if(user != null && MediaFiles.isValidString(user!!.uid) && user!!.uid.equals(firebaseUser.uid, ignoreCase = true))
                {
                    // Each account maps to one document, users/{uid}.
                    documentReference = FirebaseFirestore.getInstance().collection("users")
                        .document(firebaseUser.uid)
                    // Mirror the locally stored profile to Firestore only while online
                    if (NetworkMonitor.getInstance().connected())
                    {
                        // Fields are added one by one. Strings that fail isValidString and numbers
                        // that are zero or negative are left out, so a birthdate of 0 sends no
                        // "birthday" key at all.
                        val map: MutableMap<String, Any> = HashMap<String, Any>()
                        if(MediaFiles.isValidString(user!!.loveName))
                            map["name"] = user!!.loveName!!
                        if(MediaFiles.isValidString(user!!.imageUrl))
                            map["dp"] = user!!.imageUrl!!
                        if(MediaFiles.isValidString(user!!.email))
                            map["email"] = user!!.email
                        if(user!!.birthdate > 0)
                            map["birthday"] = user!!.birthdate
                        if(user!!.annidate > 0)
                            map["anniversary"] = user!!.annidate
                        if(MediaFiles.isValidString(user!!.gender))
                            map["gender"] = user!!.gender!!
                        if(MediaFiles.isValidString(user!!.phonenumber))
                            // Phone, user_status, token, purchase_token, last_purchased_plan and
                            // price are sent as an empty string when invalid, rather than left out
                            // like the other fields.
                            map["phone"] = user!!.phonenumber!!
                        else
                            map["phone"] = ""
                        if(MediaFiles.isValidString(user!!.availability))
                            map["availability"] = user!!.availability!!
                        if(MediaFiles.isValidString(user!!.status))
                            map["user_status"] = user!!.status
                        else
                            map["user_status"] = ""
                        if(MediaFiles.isValidString(user!!.fcmToken))
                            map["token"] = user!!.fcmToken
                        else
                            map["token"] = ""
                        if(user!!.moodState > 0)
                            map["_mood"] = user!!.moodState
                        if(MediaFiles.isValidString(user!!.purchaseToken))
                            map["purchase_token"] = user!!.purchaseToken
                        else
                            map["purchase_token"] = ""
                        if(MediaFiles.isValidString(user!!.selectedPlan))
                            map["last_purchased_plan"] = user!!.selectedPlan
                        else
                            map["last_purchased_plan"] = ""
                        if(user!!.lastRenewed > 0)
                            map["last_renewed_time"] =  user!!.lastRenewed
                        if(user!!.expiredOn > 0)
                            map["expired_on"] = user!!.expiredOn
                        if(MediaFiles.isValidString(user!!.price))
                            map["price"] = user!!.price!!
                        else
                            map["price"] = ""
                        // Both subscription flags are written on every run, whatever their value.
                        map["is_subscribed"]= user!!.isSubscribed
                        map["is_renewable"] = user!!.isAutoRenewing
                        // set() without merge options replaces the whole document, so any key left
                        // out of the map above is removed from Firestore. The write is only
                        // started here, and Success is returned without waiting for it to finish.
                        documentReference!!.set(map)
                            .addOnSuccessListener {

                            }
                    }
                }
            }
            Result.Success()
        }catch (e: Exception)
        {
            // Any exception, such as one thrown by a !! on a null field, ends the work as Failure,
            // not Retry.
            Result.Failure()
        }
    }
}
