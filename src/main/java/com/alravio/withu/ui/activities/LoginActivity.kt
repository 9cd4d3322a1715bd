/*
 * Runs the sign-in screen. Email and password log-in, account creation and Google sign-in go
 * through Firebase Auth, Facebook sign-in goes through a registered FacebookLoginCallback, and
 * each asynchronous result goes to a listener built with this activity and a numeric code. The
 * fields email, displayName, photoUrl, hasUser and anniversary carry state between the click
 * handler, the sign-in methods and the Firestore calls in checkCurrentUser and
 * saveUserToFirestore. onCreate has to find Google Play services before any sign-in path works,
 * because only then does it create auth, validator, the launchers and the Facebook callback.
 * navigateAfterLogin then opens ProfileActivity when gender or loveName is missing, and
 * MainActivity otherwise.
 */
package com.alravio.withu.ui.activities

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.alravio.withu.R
import com.alravio.withu.application.WITHU
import com.alravio.withu.model.User
import com.alravio.withu.modules.customviews.CustomTextInputEditText
import com.alravio.withu.modules.customviews.CustomTextView
import com.alravio.withu.workers.SocialImageUploadWorker
import app.dialog.GenericDialog
import handlers.LoginProfileUpdateCallback
import app.handlers.UiActionRunnable
import app.ui.AppPrefs
import app.ui.FormValidator
import app.ui.listeners.ExpandWidthUpdater
import app.ui.listeners.FacebookLoginCallback
import app.ui.listeners.LoginCompleteListener
import app.ui.listeners.LoginCompleteListener2
import app.ui.listeners.LoginErrorListener
import app.ui.listeners.LoginInputWatcher
import app.ui.listeners.LoginProgressBarListener
import app.ui.listeners.LoginTabListener
import app.ui.listeners.LoginUserCompleteListener
import app.ui.listeners.NoWhitespaceFilter
import network.NetworkMonitor
import app.delete.SessionUtils
import app.store.DataStore
import app.listeners.TaskCompleteListener
import transitions.applyEnterTransition
import transitions.applyExitTransition
import app.emoticon.KeyboardUtils
import utils.isValidString
import views.ViewUtils
import java.util.HashMap
import java.util.Locale

/**
 * Implements View.OnClickListener, so the single onClick serves the access button, the
 * forgot-password link and the Facebook and Google containers wired up in onCreate.
 */
class LoginActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Alias for this, passed wherever a Context, an activity or a click listener is needed.
     */
    @JvmField val context = this@LoginActivity
    @JvmField var validator: FormValidator? = null
    @JvmField var auth: FirebaseAuth? = null

    @JvmField var usersCollection: CollectionReference? = null
    var googleSignInClient: GoogleSignInClient? = null
    var callbackManager: CallbackManager? = null
    /**
     * Shared between sign-in paths: handleGoogleSignIn sets it, checkCurrentUser may replace it
     * with the Firebase user's email, and saveUserToFirestore writes it.
     */
    @JvmField var email: String? = null

    lateinit var sessionManager: DataStore

    var displayName: String? = null
    /**
     * Set only from a Google account that has a photo; navigateAfterLogin uploads it when the
     * stored user has no image.
     */
    var photoUrl: String? = null
    /**
     * Read from the launching intent, defaulting to 0; saveUserToFirestore stores it only when it
     * is above 1000.
     */
    @JvmField var anniversary: Long = 0
    /**
     * Chooses whose email checkCurrentUser keeps and whether saveUserToFirestore writes a record;
     * the access button sets it to false.
     */
    @JvmField var hasUser: Boolean = false
    /**
     * Picks the access button's path: true signs in with email and password, false clears the
     * session and creates a new account.
     */
    var isEmailLoginEnabled: Boolean = true

    // Activity Result API launchers for Google Sign-In and profile update
    var googleSignInLauncher: ActivityResultLauncher<Intent>? = null
    var profileUpdateLauncher: ActivityResultLauncher<Intent>? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        if (intent != null) {
            // A missing extra leaves anniversary at 0, so saveUserToFirestore omits the field.
            anniversary = intent.getLongExtra("anniversary", 0L)
        }

        // Without Play services, only the terms text below is set up, and auth, validator and both
        // launchers stay null.
        if (isGooglePlayAvailable()) {

            // Register Google Sign-In result launcher
            googleSignInLauncher = registerForActivityResult(StartActivityForResult()) {
                val data = it.data
                // A result with no data intent does nothing, so no error dialog is shown.
                if (data != null) {
                    val gsTask =
                        GoogleSignIn.getSignedInAccountFromIntent(data)
                    try {
                        // getResult throws ApiException when sign-in failed, and any exception
                        // here leads to the same error dialog as a null account.
                        val account = gsTask.getResult(ApiException::class.java)
                        if (account != null) {
                            handleGoogleSignIn(account)
                        } else {
                            showErrorDialog(getString(R.string.error_google_sign_in))
                        }
                    } catch (e: Exception) {
                        showErrorDialog(getString(R.string.error_google_sign_in))
                    }
                }
            }

            // The callback receives the result of the ProfileActivity screen that
            // navigateAfterLogin launches.
            val onProfileUpdated = LoginProfileUpdateCallback(this, 9)
            profileUpdateLauncher = registerForActivityResult(StartActivityForResult(), onProfileUpdated)

            // Each registration passes the activity itself, so every click lands in onClick and is
            // dispatched by view id.
            findViewById<FrameLayout>(R.id.access_button).setOnClickListener(context)
            findViewById<CustomTextView>(R.id.nav_forgot_pass).setOnClickListener(context)
            findViewById<RelativeLayout>(R.id.fb_rl_container).setOnClickListener(context)
            findViewById<RelativeLayout>(R.id.google_rl_container).setOnClickListener(context)
            findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(LoginTabListener(context))

            // One watcher instance observes both fields.
            val inputWatcher = LoginInputWatcher(context)
            findViewById<CustomTextInputEditText>(R.id.textInputEditTextEmail).addTextChangedListener(
                    inputWatcher)
            findViewById<CustomTextInputEditText>(R.id.textInputEditTextPassword).addTextChangedListener(
                    inputWatcher)

            val inputFilter = NoWhitespaceFilter()
            findViewById<CustomTextInputEditText>(R.id.textInputEditTextEmail).setFilters(arrayOf<InputFilter>(
                    inputFilter))
            findViewById<CustomTextInputEditText>(R.id.textInputEditTextPassword).setFilters(arrayOf<InputFilter>(
                    inputFilter))

            this.validator = FormValidator(context)
            this.auth = FirebaseAuth.getInstance()
            // The !! makes onCreate throw if DataStore has no instance yet.
            sessionManager = DataStore.getInstance()!!
            if (auth == null) {
                FirebaseAuth.getInstance().signOut()
            }

            this.usersCollection = FirebaseFirestore.getInstance().collection("users")
            FirebaseFirestore.getInstance().collection("couples")
            findViewById<RelativeLayout>(R.id.fb_rl_container).visibility = View.VISIBLE
            this.callbackManager = CallbackManager.Factory.create()

            // requestIdToken with the web client id makes account.idToken available, which
            // handleGoogleSignIn needs to build the Firebase credential.
            val signInBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail().build()
            this.googleSignInClient = GoogleSignIn.getClient(context, signInBuilder)
            findViewById<LoginButton>(R.id.fb_login_button).setPermissions(listOf("email", "public_profile"))
            // The Facebook callback only receives results because onActivityResult forwards them
            // to callbackManager.
            LoginManager.getInstance().registerCallback(this.callbackManager, FacebookLoginCallback(this))
        }

        // Clickable Terms & Privacy
        val tvTerms: CustomTextView? = findViewById(R.id.tv_terms)
        val termsText: String = getString(R.string.accept_terms)
        val urlsText = SpannableString(termsText)

        // The accept_terms string has to contain "Terms", " and" and "Data Use"; if one is
        // missing, indexOf returns -1 and setSpan throws.
        val indexTermsStarts: Int = termsText.indexOf("Terms", 0, false)
        val indexTermsEnds: Int = termsText.indexOf(" and", 0, false)

        // The terms link covers the text from "Terms" up to, but not including, the first " and".
        urlsText.setSpan(
                URLSpan(getString(R.string.url_terms)),
                indexTermsStarts,
                indexTermsEnds,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val privacyStart: Int = termsText.indexOf("Data Use", 0, false)
        // The privacy span runs from "Data Use" to one character before the end of the string.
        val privacyEnd: Int = termsText.length - 1
        urlsText.setSpan(
                URLSpan(getString(R.string.url_privacy)),
                privacyStart,
                privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvTerms?.text = urlsText
        // LinkMovementMethod makes the URLSpans respond to taps; a transparent highlight hides the
        // tap flash.
        tvTerms?.movementMethod = LinkMovementMethod.getInstance()
        tvTerms?.setLinkTextColor(ContextCompat.getColor(context, android.R.color.holo_blue_light))
        tvTerms?.highlightColor = Color.TRANSPARENT
    }

    public override fun onDestroy() {
        // Unregister the result launchers
        googleSignInLauncher?.unregister()
        profileUpdateLauncher?.unregister()
        super.onDestroy()
    }

    @Deprecated(
            "Deprecated in Java",
            ReplaceWith("super.onActivityResult(requestCode, resultCode, data)", "androidx.appcompat.app.AppCompatActivity")
    )
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (this.callbackManager != null) {
            // The Facebook SDK delivers its login result through this legacy callback, so it is
            // forwarded before the superclass sees it.
            this.callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For an error the user can resolve, it also
     * shows Google's dialog with request code 9000, and it is called again on every Google button
     * click.
     */
    fun isGooglePlayAvailable(): Boolean {
        val googleInstance = GoogleApiAvailability.getInstance()
        val status: Int = googleInstance.isGooglePlayServicesAvailable(this)
        if (status == ConnectionResult.SUCCESS) {
            return true
        }
        if (googleInstance.isUserResolvableError(status)) {
            googleInstance.getErrorDialog(context, status, 9000).show()
        }
        return false
    }

    /**
     * Undoes showLoadingAnimation: fades the progress bar out, shows the button text again and
     * restores the button width of 250 dp, which at a density of 2.75 is 687 px after truncation.
     */
    fun resetLoadingState() {
        val pb: ProgressBar = findViewById(R.id.progress_bar)
        pb.animate().alpha(0f).setDuration(200).start()

        val tv: CustomTextView = findViewById(R.id.access_text)
        tv.visibility = View.VISIBLE
        tv.alpha = 1f
        tv.elevation = 4f

        val btn: FrameLayout = findViewById(R.id.access_button)
        btn.layoutParams.width = (250 * resources.displayMetrics.density).toInt()
        btn.requestLayout()
    }

    override fun onPause() {
        // Resetting here keeps a sign-in that was left midway from showing a collapsed button on
        // return.
        resetLoadingState()
        super.onPause()
    }

    override fun onBackPressed() {
        // Finishes directly without calling super, so the exit transition always applies.
        applyExitTransition(context)
        finish()
    }

    /**
     * Does nothing when Firebase has no signed-in user; auth must already be set by onCreate.
     */
    fun checkCurrentUser() {
        val currentUser: FirebaseUser? = auth!!.currentUser
        if (currentUser != null) {
            showLoadingAnimation()
            // An existing account keeps the entered email, a new one takes the Firebase user's
            email = if (hasUser) email else currentUser.email
            // When the email fails validation, an email-permission error is shown and no query
            // runs.
            if (validator!!.isValidEmail(email)) {
                if (isValidString(email)) {
                    val mEmail: String? = AppPrefs.getStringPrefOrNull("mineEmail")
                    if (isValidString(mEmail)) {
                        if (!email.equals(mEmail, ignoreCase = true)) {
                            val anniversary: Long = AppPrefs.getLongPref("anniversary_date")
                            SessionUtils.clearSession()
                            AppPrefs.putLongPref("anniversary_date", anniversary)
                        }
                    }
                }
                this.usersCollection = FirebaseFirestore.getInstance().collection("users")
                // Looks up user documents whose email field equals the chosen email;
                // LoginCompleteListener2 with code 0 handles the snapshot.
                usersCollection!!.whereEqualTo("email", email).get().addOnCompleteListener(
                        this.context,
                        LoginCompleteListener2(
                                this,
                                currentUser,
                                0
                        ) as OnCompleteListener<QuerySnapshot>
                )
                return
            }
            showErrorDialog(getString(R.string.email_permission))
        }
    }

    /**
     * Keeps the account details in fields and in the google_backup_name, google_backup_email and
     * google_profile_photo prefs, then exchanges the ID token for a Firebase sign-in handled by
     * LoginCompleteListener with code 0.
     */
    fun handleGoogleSignIn(account: GoogleSignInAccount) {
        showLoadingAnimation()
        this.displayName = account.displayName
        this.email = account.email
        // A null photo URL leaves photoUrl as it was.
        if (account.photoUrl != null) {
            this.photoUrl = account.photoUrl.toString()
        }
        if (!isValidString(email)) {
            showErrorDialog(getString(R.string.email_permission))
        } else {
            AppPrefs.putStringPref("google_backup_name", this.displayName)
            AppPrefs.putStringPref("google_backup_email", this.email)
            AppPrefs.putStringPref("google_profile_photo", this.photoUrl)
            this.auth!!.signInWithCredential(
                            GoogleAuthProvider.getCredential(account.idToken, null)
                    )
                    .addOnCompleteListener(context, LoginCompleteListener(this, 0) as OnCompleteListener<AuthResult>)
        }
    }

    fun showLoadingAnimation() {
        // Animates the access button from its current measured width down to fab_size over 250 ms
        // while the text fades out over the same 250 ms.
        val endWidth: Int = resources.getDimension(R.dimen.fab_size).toInt()
        val btn: FrameLayout = findViewById(R.id.access_button)
        val startWidth: Int = btn.measuredWidth

        val animator: ValueAnimator = ValueAnimator.ofInt(startWidth, endWidth)
        animator.addUpdateListener(ExpandWidthUpdater(this, 1))
        animator.duration = 250
        animator.start()

        val tv: CustomTextView = findViewById(R.id.access_text)
        // LoginProgressBarListener is attached to the text fade.
        ViewUtils.fadeView(tv, 0f, 250L).setListener(LoginProgressBarListener(this)).start()
    }

    /**
     * Writes a record only when hasUser is true, a Firebase user exists and the email is valid.
     * When hasUser is false, it shows "no user found" and selects the tab at index 1.
     */
    fun saveUserToFirestore() {
        val fbUser: FirebaseUser?
        if (this.hasUser) {
            fbUser = auth!!.currentUser
            if (fbUser != null && isValidString(this.email)) {
                // Without a connection the write is skipped after the error dialog.
                if (!NetworkMonitor.getInstance().isConnected()) {
                    showErrorDialog(getString(R.string.no_internet_))
                    return
                }
                val rMap: MutableMap<String, Any> = HashMap()
                if (isValidString(this.displayName)) {
                    rMap["name"] = this.displayName!!
                }
                rMap["email"] = this.email!!
                // Values of 1000 or less, including the default 0, are left out of the map.
                if (anniversary > 1000) {
                    rMap["anniversary"] = anniversary
                }
                rMap["availability"] = "available"
                this.usersCollection =
                        FirebaseFirestore.getInstance().collection("users")
                // The document id is the Firebase uid, and set() without merge options replaces
                // any existing document with this map. LoginCompleteListener2 with code 2 handles
                // the result.
                val doc: DocumentReference = this.usersCollection!!.document(fbUser.uid)
                doc.set(rMap).addOnCompleteListener(
                        context,
                        LoginCompleteListener2(
                                this,
                                fbUser,
                                2
                        ) as OnCompleteListener<Void>
                )
            } else {
                showErrorDialog(getString(R.string.email_permission))
            }
        } else {
            showErrorDialog(getString(R.string.no_user_found))
            val tab: TabLayout.Tab? =
                    findViewById<TabLayout>(R.id.tabs).getTabAt(1)
            tab?.select()
        }
    }

    fun registerPushToken(user: FirebaseUser?) {
        // Skipped while the activity is finishing or when the user or uid is missing.
        if (context != null && !isFinishing && user != null && isValidString(user.uid)) {
            // Fetches the messaging token; completion goes to LoginUserCompleteListener with code
            // 0 and failure to LoginErrorListener with code 1.
            FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(
                            LoginUserCompleteListener(this, user, 0) as OnCompleteListener<String>
                    )
                    .addOnFailureListener(LoginErrorListener(this, 1))
        }
    }

    fun showErrorDialog(message: String?) {
        // The keyboard is hidden before validation, so it goes away even when no dialog follows.
        KeyboardUtils.hideKeyboardFromFocus(this.context)
        // A message that isValidString rejects shows no dialog at all.
        if (isValidString(message)) {
            GenericDialog(
                    this.context,
                    1,
                    DialogListener()
            ).also { dialog ->
                dialog.setIconForFlags(2)
                dialog.message = message
                dialog.confirmText = this.context.getString(R.string.ok)
                dialog.show()
            }
        }
    }

    /**
     * Both callbacks are ignored, so the error dialogs trigger no follow-up action.
     */
    class DialogListener : GenericDialog.GenericDialogListener {
        override fun onCancel() = Unit
        override fun onConfirm(confirm: Boolean) = Unit
    }

    @Suppress("DEPRECATION")
    override fun onClick(view: View?) {
        // The !! throws on a null view.
        when (view!!.id) {
            R.id.access_button -> {
                // Cleared on every access-button press, so a later checkCurrentUser takes the
                // Firebase user's email.
                hasUser = false
                // The checks run in order: email present, email well formed, password present. The
                // first failure returns, leaving the message to the validator.
                if (!validator!!.validateRequiredField(
                                findViewById<TextInputLayout>(R.id.textInputLayoutEmail),
                                findViewById<CustomTextInputEditText>(R.id.textInputEditTextEmail),
                                getString(R.string.please_enter_email_address)
                        )
                ) {
                    return
                }
                if (!validator!!.validateEmailField(
                                findViewById<TextInputLayout>(R.id.textInputLayoutEmail),
                                findViewById<CustomTextInputEditText>(R.id.textInputEditTextEmail),
                                getString(R.string.please_enter_a_valid_email_address)
                        )
                ) {
                    return
                }
                if (!validator!!.validateRequiredField(
                                findViewById<TextInputLayout>(R.id.textInputLayoutPassword),
                                findViewById<CustomTextInputEditText>(R.id.textInputEditTextPassword),
                                getString(R.string.please_enter_password)
                        )
                ) {
                    return
                }
                KeyboardUtils.hideKeyboardFromFocus(context)
                // The connection check comes after the field checks and after the keyboard is
                // hidden.
                if (!NetworkMonitor.getInstance().isConnected()) {
                    showErrorDialog(getString(R.string.check_internet))
                    return
                }
                if (isFinishing) {
                    return
                }
                showLoadingAnimation()
                val rxLayout = findViewById<LinearLayoutCompat>(R.id.rootLayout)
                ViewUtils.showSnackbar(
                        rxLayout,
                        this.context,
                        R.string.please_wait,
                        rxLayout,
                        0
                )
                if (this.isEmailLoginEnabled) {
                    @Suppress("LocalVariableName") val mEmail: String =
                            findViewById<CustomTextInputEditText>(R.id.textInputEditTextEmail)
                                    .text.toString()
                    @Suppress("LocalVariableName")
                    val mPasswd: String =
                            findViewById<CustomTextInputEditText>(R.id.textInputEditTextPassword)
                                    .text.toString()
                    // The raw field text is sent untrimmed; TaskCompleteListener with code 1
                    // handles the result.
                    this.auth!!.signInWithEmailAndPassword(mEmail, mPasswd)
                            .addOnCompleteListener(
                                    this.context,
                                    TaskCompleteListener(
                                            this,
                                            1
                                    ) as OnCompleteListener<AuthResult>
                            )
                    return
                }
                // This path clears the session and resets the button first. Both fields are then
                // trimmed; the email is lowercased with Locale.ROOT, which avoids locale-specific
                // case rules, and the password is kept as typed, as log-in sends it.
                SessionUtils.clearSession()
                resetLoadingState()
                // Both Editable values must be non-null, or the required-fields error is shown.
                if (findViewById<CustomTextInputEditText>(R.id.textInputEditTextEmail).text != null &&
                        findViewById<CustomTextInputEditText>(R.id.textInputEditTextPassword).text != null
                ) {
                    @Suppress("LocalVariableName") val mEmail: String =
                            findViewById<CustomTextInputEditText>(R.id.textInputEditTextEmail)
                                    .text.toString().lowercase(Locale.ROOT).trim()
                    // The password is also trimmed before use.
                    @Suppress("LocalVariableName") val mPasswd: String =
                            findViewById<CustomTextInputEditText>(R.id.textInputEditTextPassword)
                                    .text.toString().trim()
                    // Input of only spaces trims to an empty string and shows the required-fields
                    // error.
                    if (isValidString(mEmail) && isValidString(mPasswd)) {
                        showLoadingAnimation()
                        val rootLayout = findViewById<LinearLayoutCompat>(R.id.rootLayout)
                        ViewUtils.showSnackbar(
                                rootLayout,
                                this.context,
                                R.string.please_wait,
                                rootLayout,
                                0
                        )
                        // LoginCompleteListener with code 1 handles the result of the account
                        // creation.
                        auth!!.createUserWithEmailAndPassword(mEmail, mPasswd)
                                .addOnCompleteListener(
                                        this,
                                        LoginCompleteListener(
                                                this,
                                                1
                                        ) as OnCompleteListener<AuthResult>
                                )
                        return
                    }
                    showErrorDialog(getString(R.string.please_required_fields))
                    return
                }
                showErrorDialog(getString(R.string.please_required_fields))
            }

            R.id.nav_forgot_pass -> {
                startActivity(Intent(context, ForgotPasswordActivity::class.java))
                applyEnterTransition(context)
            }

            // The visible container forwards the tap to the Facebook LoginButton, which uses the
            // permissions set in onCreate.
            R.id.fb_rl_container ->
                findViewById<LoginButton>(R.id.fb_login_button).performClick()

            R.id.google_rl_container -> {
                // The launcher is null when onCreate found no Play services, so this path falls
                // through to the out-of-date message.
                if (isGooglePlayAvailable() && googleSignInLauncher != null) {
                    googleSignInLauncher!!.launch(googleSignInClient!!.signInIntent, null)
                } else {
                    showErrorDialog(getString(R.string.gs_out_of_date))

                    val runnable = UiActionRunnable(
                            this,
                            10
                    )
                    // UiActionRunnable with code 10 runs 300 ms after the dialog, on the main
                    // thread.
                    Handler(Looper.getMainLooper()).postDelayed(runnable, 300)
                }
            }
        }
    }

    /**
     * Does nothing once the activity is finishing, and resets the button before navigating.
     */
    fun navigateAfterLogin(user: User) {
        if (isFinishing) return

        // --- UI reset ---
        resetLoadingState()

        // --- Upload profile photo if needed ---
        if (!isValidString(user.imageUrl) && isValidString(this.photoUrl)) {
        // The upload runs only when the stored user has no image and a Google photo URL was
        // captured. The URL goes to the worker under the key "dp".
        val myData: Data = workDataOf("dp" to this.photoUrl)
        val job: OneTimeWorkRequest = OneTimeWorkRequestBuilder<SocialImageUploadWorker>()
                .addTag("social_media_uploader_worker").setInputData(myData).build()
        // As unique work with REPLACE, a new upload replaces any pending one with the same name.
        WorkManager.getInstance(WITHU.getInstance())
                .enqueueUniqueWork("social_media_uploader_worker",
                        ExistingWorkPolicy.REPLACE, job)
        }

        // --- Only navigate after all required info exists ---
        if (!isValidString(user.gender) || !isValidString(user.loveName)) {
            // With gender or loveName missing, ProfileActivity opens with the uid and first_run
            // set, and this activity stays open for the callback. With a null launcher nothing
            // happens.
            if (this.profileUpdateLauncher != null) {
            this.profileUpdateLauncher?.launch(Intent(context, ProfileActivity::class.java).apply {
            putExtra("uid", user.uid)
            putExtra("first_run", true)
            }, null)

            applyEnterTransition(context)
            }
        } else {
            val intent = Intent(context, MainActivity::class.java).apply {
                putExtra("key", "Connection")
                // CLEAR_TASK with NEW_TASK removes this screen from the back stack, so Back in
                // MainActivity cannot return to it.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }

            startActivity(intent)
            applyEnterTransition(context)
            finish()
        }
    }

    /**
     * Keyed by view id; entries are never removed, which holds because the layout is set only
     * once.
     */
    private val viewCache = HashMap<Int, View>()

    /** Looks a view up once and keeps it, as the listeners ask for the same views often. */
    fun <T : View> findCachedView(id: Int): T {
        // The caller's T must match the real view type; otherwise a ClassCastException is thrown
        // where the result is used.
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(id) { findViewById(id) } as T
    }

    /**
     * Both wrappers fix T to View, so their casts always succeed.
     */
    fun getCachedView(id: Int): View = findCachedView(id)

    fun findViewCached(id: Int): View = findCachedView(id)

    companion object {
        const val DEFAULT_FLAG: Int = 0
    }
}
