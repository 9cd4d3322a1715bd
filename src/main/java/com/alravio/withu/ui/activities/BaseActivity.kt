/*
 * Base activity that keeps a Firebase auth state listener and a connectivity receiver registered
 * while resumed and removes both in onPause. The shared WITHU.startTime and WITHU.initialized
 * fields hold the pause time and whether the password lock has been passed. Through saved instance
 * state, that flag also survives recreation. onResume asks for the password again after a pause
 * longer than 15 seconds. setupPresence attaches a PresenceListener to the realtime database's
 * .info/connected node. onCreate must run first, since it fills the lateinit auth and collection
 * fields the other callbacks use.
 */
package com.alravio.withu.ui.activities

import android.os.Bundle

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.alravio.withu.application.WITHU
import com.alravio.withu.modules.connectionbuddy.models.ConnectivityEvent

import app.ui.AppPrefs
import app.ui.listeners.AuthStateListener
import app.ui.listeners.MultiTaskCompleteListener
import app.connectivity.ConnectivityListener
import app.emoticon.CoupleHelper
import app.store.DataStore

import network.NetworkMonitor
import ui.ToggleAction
import security.SaveController
import org.androidannotations.api.BackgroundExecutor
import base.ParentActivity
import extensions.getPrefsState
import helpers.getLockPrefs

/**
 * Base class for all activities which need to keep track of the Firebase authentication state.
 */
open class BaseActivity: ParentActivity(), ConnectivityListener {
    lateinit var auth: FirebaseAuth
    @JvmField var currentUser: FirebaseUser? = null
    lateinit var authStateListener: FirebaseAuth.AuthStateListener
    lateinit var usersCollection: CollectionReference
    lateinit var couplesCollection: CollectionReference
    lateinit var deleteAccountCollection: CollectionReference
    lateinit var appInfoDocument: DocumentReference
    var passwordProtected = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize Firebase variables
        auth = FirebaseAuth.getInstance()
        currentUser = auth.currentUser
        authStateListener = AuthStateListener(this)

        // Read once here; onResume reads the lock preference again before prompting.
        passwordProtected = getPrefsState(this).isPasswordProtectionOn
        couplesCollection = FirebaseFirestore.getInstance().collection("couples")
        deleteAccountCollection = FirebaseFirestore.getInstance().collection("delete_account")
        usersCollection = FirebaseFirestore.getInstance().collection("users")
        appInfoDocument = FirebaseFirestore.getInstance().collection("app").document("info")

        AppPrefs.getBooleanPref("requestAccepted")
    }

    public override fun onPause() {
        // The pause time lets onResume measure how long the activity was away.
        WITHU.startTime = System.currentTimeMillis()
        val networkMonitor = NetworkMonitor.getInstance()
        // The connectivity receiver is stored under this activity's toString() key; it is
        // unregistered and its map entry removed.
        val receiver = networkMonitor.receivers[toString()]
        networkMonitor.configuration.context.unregisterReceiver(receiver)
        networkMonitor.receivers.remove(toString())
        auth.removeAuthStateListener(authStateListener)
        super.onPause()
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restoring the handled flag keeps a recreated activity from prompting again.
        WITHU.initialized =
            savedInstanceState.getBoolean(
                "was_protection_handled", false)
    }

    public override fun onResume() {
        super.onResume()
        auth.addAuthStateListener(authStateListener)
        NetworkMonitor.getInstance().registerForConnectivityEvents(this, this)
        // 15 * 1000 is 15000 ms: paused at time t and resumed at t + 20 s gives 20000 > 15000, so
        // the lock counts as unhandled and the prompt runs again.
        if (System.currentTimeMillis() - WITHU.startTime > 15 * 1000)
            WITHU.initialized = false

        // Ask for the app password only if protection is turned on and has not been handled yet
        if (passwordProtected && !WITHU.initialized) {
            // Success marks protection as handled (until the next long pause). Failure closes the
            // activity.
            val callback: (Boolean) -> Unit =
                { isAuthenticated: Boolean ->
                    WITHU.initialized = isAuthenticated
                    if (!isAuthenticated) {
                        finish()
                    }
                }
            // This local shadows the field and re-reads the lock preference. If protection was
            // turned off since onCreate, the prompt is skipped and success is reported through the
            // callback.
            val passwordProtected = getLockPrefs(this).isPasswordProtectionOn
            if (passwordProtected) {
                val passwordHashStr = getLockPrefs(this).prefs.getString("app_password_hash", "")!!
                val lockTime = getLockPrefs(this).lockTimeout
                SaveController(this, passwordHashStr, lockTime, ToggleAction(callback))
            } else {
                callback(true)
            }
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("was_protection_handled", WITHU.initialized)
    }

    // ---------------- Presence APIs ---------------- //
    @JvmField var userStatusRef: DatabaseReference? = null
    var userStatusDoc: DocumentReference? = null
    var connectionListener: ValueEventListener? = null
    var lastStatusTime = (-1).toLong()
    /**
     * Written to the realtime database by the onDisconnect handler; ServerValue.TIMESTAMP lets the
     * server fill in the time when it applies the write.
     */
    @JvmField var offlineStatus: MutableMap<String, Any?> = LinkedHashMap()

    /**
     * Keeps the current user's presence status in sync with the realtime connection state.
     */
    open fun setupPresence() {
        // Presence is tracked only for a signed-in user when CoupleHelper.isConnected() is true
        // and DataStore's isMineSubscribed is set; otherwise nothing is registered.
        if (currentUser == null || !CoupleHelper.isConnected() ||
            !DataStore.getInstance()!!.isMineSubscribed) {
            return
        }
        BackgroundExecutor.execute(object : BackgroundExecutor.Task("", 50L, "") {
            override fun execute() {
                try {
                    // A non-null connectionListener means presence is already set up, so repeated
                    // calls add no second listener. When offline nothing is set up, and a later
                    // call can try again.
                    if (connectionListener == null && NetworkMonitor.getInstance().isOnline()) {
                        userStatusRef = FirebaseDatabase.getInstance().reference.child("status").child(currentUser!!.uid)
                        userStatusDoc = FirebaseFirestore.getInstance().collection("status").document(currentUser!!.uid)
                        offlineStatus = HashMap()
                        offlineStatus["state"] = "offline"
                        offlineStatus["last_changed"] = ServerValue.TIMESTAMP

                        // Used to set our own node to offline in real time
                        connectionListener = FirebaseDatabase.getInstance().getReference(".info/connected")
                            .addValueEventListener(PresenceListener(this@BaseActivity))
                    }
                } catch (e: Throwable) {
                    // Errors go to the default uncaught exception handler instead of being dropped
                    // inside the background task.
                    Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), e)
                }
            }
        })
    }

    /**
     * Does nothing unless overridden.
     */
    override fun onConnectivityChanged(status: ConnectivityEvent) {}

    override fun onDestroy() {
        connectionListener?.let {
            FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(it)
        }
        connectionListener = null
        super.onDestroy()
    }

    class PresenceListener(activity: BaseActivity) : ValueEventListener {
        val activity: BaseActivity

        init {
            this.activity = activity
        }

        override fun onDataChange(snapshot: DataSnapshot) {
            val connected = snapshot.getValue(Boolean::class.java)!!
            // On a lost connection the offline state goes to the Firestore status document. Its
            // server timestamp comes from FieldValue rather than ServerValue because Firestore and
            // the realtime database use different sentinels.
            if (!connected) {
                val status: MutableMap<String, Any> = HashMap()
                status["state"] = "offline"
                status["last_changed"] = FieldValue.serverTimestamp()
                activity.userStatusDoc!!.set(status)
                return
            }
            // While connected, an onDisconnect write is registered so the realtime server stores
            // offlineStatus once this client drops. onDisconnect operations fire once, so
            // registering again on each reconnect keeps the write armed.
            activity.userStatusRef!!.onDisconnect()
                .setValue(activity.offlineStatus).addOnCompleteListener(MultiTaskCompleteListener(activity, 0) as com.google.android.gms.tasks.OnCompleteListener<Void>)
        }

        override fun onCancelled(error: DatabaseError) {}
    }

    companion object {
        const val NO_VALUE: Int = 0
    }
}
