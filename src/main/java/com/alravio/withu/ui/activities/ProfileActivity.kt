/*
 * Shows and edits a user profile, either the signed-in user's own or another user's chosen by the
 * "uid" extra, on top of a local DataStore cache and the Firestore "users" collection. onCreate
 * decides ownership. loadUser then reads the cache, builds a minimal User when the own profile is
 * missing, and fetches from Firestore when nothing is cached or a pref flag asks for a refresh;
 * setupViews and bindUserInfo then fill the form. The user field is shared state that click
 * handlers, activity results, EventBus events and saveProfile all read and change. saveProfile
 * validates the form, skips the write when nothing changed, and finishes the activity from the
 * updateUser callbacks.
 */
package com.alravio.withu.ui.activities

import android.Manifest
import android.animation.ValueAnimator
import android.app.DatePickerDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputType
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.firestore.DocumentSnapshot
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserInfo
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.alravio.withu.R
import com.alravio.withu.application.WITHU
import com.alravio.withu.helper.CircularProgressBar
import com.alravio.withu.helper.NoChangingBackgroundTextInputLayout
import com.alravio.withu.model.Content
import com.alravio.withu.model.EventIntent
import com.alravio.withu.model.User
import com.alravio.withu.modules.connectionbuddy.models.ConnectivityEvent
import com.alravio.withu.modules.customviews.CustomAppCompatButton
import com.alravio.withu.modules.customviews.CustomEditText
import com.alravio.withu.modules.customviews.CustomTextInputEditText
import com.alravio.withu.modules.customviews.CustomTextView
import com.alravio.withu.modules.glide.GlideImageLoader
import com.alravio.withu.workers.EventUpdateWorker
import app.animation.ViewAnimations
import callbacks.PartnerCallback
import app.ui.AppPrefs
import app.ui.FormValidator
import app.connectivity.ConnectivityListener
import dates.DateUtils2
import app.dialog.CommonDialog
import app.dialog.GenericDialog
import app.dialog.LoadingDialog
import helpers.IdGenerator
import app.handlers.ActivityCallbackDispatcher
import app.ui.listeners.AnniversaryDateListener
import app.ui.listeners.DatePickerListener
import app.ui.listeners.ProfileAppBarListener
import app.ui.listeners.ProfileBackListener
import app.ui.listeners.ProfileDialogCallback
import app.ui.listeners.ProfileLoveNameWatcher
import app.ui.listeners.ProfileNavCallback
import app.ui.listeners.ProfilePlanListener
import app.ui.listeners.ProfileProgressListener
import app.ui.listeners.ProfileStatusWatcher
import app.adapters.IconSpinnerAdapter
import app.adapters.MediaHelpers
import network.NetworkMonitor
import app.permissions.PermissionRequest
import app.store.DataStore
import app.delete.PartnerLoader
import app.delete.UserSnapshotListener
import app.listeners.FailureHandlerListener
import app.listeners.TaskCompleteListener
import app.emoticon.CoupleHelper
import app.emoticon.KeyboardUtils
import app.emoticon.MediaFiles
import java.util.ArrayList
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileActivity : AppCompatActivity(), View.OnClickListener, ConnectivityListener {
    @JvmField var mediaPaths: Array<String>? = null
    @JvmField var itemIds: Array<Int>? = null
    /**
     * Holds the URL last passed to Glide by loadProfileImage; showDefaultAvatar clears it to null.
     */
    var imageUrl: String? = null
    @JvmField var currentUser: FirebaseUser? = null
    /**
     * Assigned in onCreate before loadUser runs; loadUser fetches the profile document from it by
     * userId.
     */
    lateinit var usersCollection: CollectionReference
    /**
     * True only when the uid extra equals the signed-in user's uid, ignoring case; it decides
     * whether the form is editable and whether saves, local cache writes and image updates happen
     * at all.
     */
    @JvmField var isOwnProfile: Boolean = false
    /**
     * Read from the "first_run" extra; in that mode the settings button and account section are
     * hidden, the done button is shown, and saveProfile writes even when nothing changed.
     */
    var isFirstRun: Boolean = false
    @JvmField var user: User? = null
    /**
     * Snapshot taken from user.oldUser in setupViews; saveProfile compares user against it with
     * checkIfUpdate and, when it is null outside first run, exits without saving.
     */
    var originalUser: User? = null
    @JvmField var mediaHelper: IconSpinnerAdapter? = null
    /**
     * Kept as a field so a second tap can check isShowing before showing the dialog again.
     */
    var disconnectDialog: CommonDialog? = null
    var partnerName: String? = null
    @JvmField var loadingDialog: LoadingDialog? = null
    /**
     * Set by loadProfileImage and showDefaultAvatar: true only while a valid remote URL is being
     * loaded into the profile image.
     */
    @JvmField var hasProfileImage: Boolean = false
    var userId: String? = null
    /**
     * Keeps the PartnerLoader created by setupViews so onDestroy can remove its Firestore snapshot
     * registration.
     */
    var profileListener: PartnerLoader? = null
    @JvmField var userRepository: DataStore? = null
    /**
     * Built at construction with this activity; saveProfile uses it to mark the birthdate and
     * gender fields before its own checks.
     */
    val validator = FormValidator(this)
    @JvmField var mediaPickerLauncher: ActivityResultLauncher<Intent>? = null
    var genderPickerLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * These three fields seed each date dialog; initDatePickerDate resets all of them to today
     * before every dialog opens, so a dialog never starts on an earlier pick.
     */
    var pickerYear = 0
    var pickerMonth: Int = 0
    var pickerDay: Int = 0
    @JvmField var minCalendar: Calendar? = null
    var maxCalendar: Calendar? = null
    /**
     * When true at the moment updateUser succeeds, saveProfile enqueues the unique
     * "eventUpdateWorker" job, but only while online.
     */
    @JvmField var shouldUpdateEvents: Boolean = false
    /**
     * Set once loadUser has fallen back to the offline empty state; onConnectivityChanged retries
     * loading only while it is true and no user with an email is present.
     */
    var showEmptyState: Boolean = false
    /**
     * Drawable used for the default avatar; bindUserInfo sets it from the gender before loading
     * images, so it is avatar_girl only for a gender of "Female" in any case.
     */
    var avatarResId: Int = R.drawable.avatar_boy
    /**
     * Alias of this, so code inside anonymous objects and lambdas can reach the activity where
     * this would mean the inner object.
     */
    @JvmField val self: ProfileActivity = this

    /**
     * Receives EventBus posts on the main thread in order. Only the action
     * "com.example.withu.user", matched without case, is handled; setupViews puts the same action
     * on the PartnerLoader intent. For the own profile it looks the user up again by the signed-in
     * email and copies just imageUrl into the current user, so edited but unsaved fields stay
     * untouched. An invalid URL in the cache leaves the shown image as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun handleEvents(intent: EventIntent?) {
        if (intent != null && intent.getMessageIntent() != null && intent.getMessageIntent().action != null) {
            val action = intent.getMessageIntent().action
            if (action != null) {
                if (action.equals("com.example.withu.user", ignoreCase = true)) {
                    if (isOwnProfile) {
                        val user = userRepository!!.getUserByEmail(currentUser!!.email)
                        if (user != null && this.user != null) {
                            if (MediaFiles.isValidString(user.imageUrl)) {
                                this.user!!.imageUrl = user.imageUrl
                                loadProfileImage()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches to the empty-state view (state 2) and fills it with the check-internet text, scaled
     * to 1.5 times across its whole length. LinkMovementMethod lets any link spans in that string
     * respond to taps. loadUser calls it when it cannot fetch.
     */
    fun showInternetError() {
        setViewState(2)
        val spannable = SpannableString(getString(R.string.check_internet))
        spannable.setSpan(
            RelativeSizeSpan(1.5f), 0,
            spannable.length, 0
        )
        findViewById<CustomTextView>(R.id.tv_empty_state).text =
            spannable

        findViewById<CustomTextView>(R.id.tv_empty_state).movementMethod =
            LinkMovementMethod.getInstance()
    }

    /**
     * Retries loading when the connectivity event's state value is 1, but only after loadUser has
     * fallen back to the empty state and no user with an email is loaded. It first blanks the
     * screen with state 3, so neither the form nor the error shows while loading.
     */
    override fun onConnectivityChanged(connectivityEvent: ConnectivityEvent) {
        if (connectivityEvent.state.value == 1) {
            if ((user == null || user!!.email == null) && showEmptyState) {
                setViewState(3)
                loadUser()
            }
        }
    }

    /**
     * Handles results of requests started with startActivityForResult; nothing happens unless a
     * user is loaded. Code 233 forwards the first path of "SELECTED_PHOTOS" to
     * UploadMediaActivity, and code 108 applies an edited name or gender.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (user != null) {
            if (requestCode == 233) {

                if (resultCode == RESULT_OK) {
                    if (data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null) {
                        val resultList = ArrayList(
                            data.getStringArrayListExtra("SELECTED_PHOTOS")
                        )
                        try {
                            // An empty list makes resultList[0] throw IndexOutOfBoundsException,
                            // which the catch below only prints with printStackTrace, so nothing
                            // is launched.
                            val item = resultList[0] as String
                            if (MediaFiles.isValidString(item)) {
                                val mediaList = ArrayList<String>()
                                mediaList.add(item)
                                val intent1 = Intent(self, UploadMediaActivity::class.java)
                                intent1.putStringArrayListExtra("media_list", mediaList)
                                // This goes through mediaPickerLauncher, so the upload result is
                                // handled by ProfileResultCallback rather than
                                // onActivityResult.
                                mediaPickerLauncher!!.launch(intent1, null)
                            } else {
                                Toast.makeText(self, getString(R.string.no_files_found), Toast.LENGTH_SHORT)
                                    .show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } else if (requestCode == 108) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // "_edit_type" chooses which field "status" updates: "name_update" sets
                        // the name input and loveName, and "gender_update" sets the gender input
                        // and gender. Any other type updates neither but still saves and rebinds
                        // below.
                        val editType = data.getStringExtra("_edit_type")
                        val status = data.getStringExtra("status")
                        if (status != null) {
                            if (editType == "name_update")
                            {
                                findViewById<CustomEditText>(R.id.et_name).setText(status)
                                user!!.loveName = (status)
                            } else if (editType == "gender_update") {
                                findViewById<CustomTextInputEditText>(R.id.tv_gender).setText(status)
                                user!!.gender = (status)
                            }
                            // Only the own profile is written to the local DataStore. bindUserInfo
                            // then redraws from the changed user, which also picks the matching
                            // default avatar when the gender changed.
                            if (isOwnProfile) userRepository!!.saveUser(user)
                            bindUserInfo()
                        }
                    }
                }
            }
        }
    }

    /**
     * For the own profile with a loaded user, back goes through saveProfile, which may stop on a
     * missing field instead of leaving; every other case leaves at once through exitToHome.
     */
    override fun onBackPressed() {
        if (isOwnProfile && user != null) {
            saveProfile()
        } else {
            exitToHome()
        }
    }

    /**
     * Routes clicks from every view that setupViews and bindUserInfo register; ids without a
     * branch fall through to the empty else.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.edit_profile_image, R.id.me_card_container -> pickProfileImage()
            R.id.tv_anni_date -> {
                if (!self.isFinishing) {
                    // Both date dialogs open on today's date. The anniversary picker's maximum is
                    // one second before now, so future dates cannot be chosen.
                    initDatePickerDate()
                    val dateOne = DatePickerDialog(
                        self,
                        AnniversaryDateListener(
                            this, 0
                        ),
                        pickerYear, pickerMonth, pickerDay
                    )
                    dateOne.datePicker.maxDate = System.currentTimeMillis() - 1000
                    dateOne.show()
                }
            }
            R.id.tv_birthdate -> {
                if (!self.isFinishing) {
                    initDatePickerDate()
                    // The birthdate maximum is today minus 12 years, so a picked birthdate is
                    // always at least 12 years back, although the dialog is still seeded with
                    // today.
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.YEAR, -12)
                    val dateOne = DatePickerDialog(
                        self,
                        DatePickerListener(this, 1),
                        pickerYear, pickerMonth, pickerDay
                    )
                    dateOne.datePicker.maxDate = calendar.timeInMillis
                    dateOne.show()
                }
            }
            R.id.btn_settings -> {
                val intent = Intent(self, SettingsActivity::class.java)
                startActivity(intent)
            }
            R.id.btn_done -> saveProfile()
            R.id.tv_gender -> {
                val intentGen = Intent(self, GenderSelectionActivity::class.java)
                // The gender screen runs through genderPickerLauncher, whose result goes to
                // ActivityCallbackDispatcher with code 0 rather than to onActivityResult.
                genderPickerLauncher!!.launch(intentGen, null)
            }
            R.id.tv_disconnect_partner -> {
                if (!self.isFinishing) {
                    // Disconnecting needs a connection; offline it only shows a toast. The partner
                    // name falls back to the localized "your partner" text and becomes the
                    // partner's display name when the "partnerEmail" pref is set.
                    if (NetworkMonitor.getInstance().isConnected) {
                        val name = getString(R.string.you)
                        partnerName = getString(R.string.your_partner)
                        val partnerEmail = AppPrefs.getStringPref("partnerEmail")
                        val email = userRepository!!.getDisplayName(currentUser!!.email)
                        var message: String
                        var disconnectText: String
                        var reconnectText: String
                        if (partnerEmail != null) partnerName =
                            userRepository!!.getDisplayName(partnerEmail!!)

                        // When CoupleHelper reports a connection, the message embeds partnerName
                        // twice through String.format; otherwise the delete-user message is shown.
                        // Both cases use the same two button labels.
                        if (CoupleHelper.isConnected()) {
                            message = String.format(
                                getString(R.string.disconnect_message),
                                partnerName, partnerName
                            )
                            disconnectText = getString(R.string.disconnect)
                            reconnectText = getString(R.string.cancel)
                        } else {
                            message = getString(R.string.delete_user_message)
                            disconnectText = getString(R.string.disconnect)
                            reconnectText = getString(R.string.cancel)
                        }

                        // The dialog is not cancelable, so it closes only through its buttons,
                        // whose actions go to ProfileNavCallback. The isShowing check keeps a
                        // repeated tap from showing it twice.
                        disconnectDialog = CommonDialog(
                            self,
                            null,
                            R.drawable.heart_break,
                            null,
                            message,
                            disconnectText,
                            reconnectText,
                            ProfileNavCallback(this)
                        )
                        disconnectDialog!!.setCancelable(false)
                        if (!disconnectDialog!!.isShowing) disconnectDialog!!.show()
                    } else {
                        Toast.makeText(
                            self,
                            getString(R.string.check_internet),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            R.id.tv_logout -> {
                if (!self.isFinishing) {
                    // GenericDialog type 2 carries the logout confirmation. Its texts are set
                    // through properties after construction and before show.
                    val logoutDialog =
                        GenericDialog(
                            self,
                            2,
                            object : GenericDialog.GenericDialogListener {
                                override fun onConfirm(confirmUpdateOfBuddy: Boolean) {
                                    // Logout clears the cached user's fcmToken and writes it
                                    // through updateUser, with ProfileDialogCallback receiving the
                                    // outcome. The loading dialog is shown first, and onPause
                                    // dismisses it if the activity leaves. When the repository
                                    // holds no user for the uid, no update is sent.
                                    if (NetworkMonitor.getInstance().isConnected) {
                                        if (!self.isFinishing) {
                                            if (loadingDialog != null && !loadingDialog!!.isShowing)
                                                loadingDialog!!.show()
                                            val updatableUser = userRepository!!.getUserByUid(
                                                currentUser!!.uid
                                            )
                                            if (updatableUser != null) {
                                                updatableUser.fcmToken = ""
                                                updatableUser.updateUser(ProfileDialogCallback(this@ProfileActivity))
                                            }
                                        }
                                    } else {
                                        Toast.makeText(
                                            self, getString(R.string.check_internet),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }

                                override fun onCancel() {

                                }
                            })
                    logoutDialog.confirmText = getString(R.string.logout)
                    logoutDialog.cancelText = getString(R.string.cancel)
                    logoutDialog.message = getString(R.string.really_want_logout)
                    logoutDialog.show()
                }
            }
            R.id.tv_change_password -> {
                if (!self.isFinishing) {
                    val changePasswordIntent = Intent(
                        self,
                        ChangePasswordActivity::class.java
                    )
                    startActivity(changePasswordIntent)
                }
            }
            R.id.tv_delete_partner -> {
                if (!self.isFinishing) {
                    val deleteAccountIntent = Intent(
                        self,
                        DisconnectActivity::class.java
                    )
                    startActivity(deleteAccountIntent)
                    IdGenerator.applyOpenTransition(self)
                }
            }
            // Opens the profile image full screen only when a valid URL is loaded. The image view
            // is passed as a shared element named "media", so the transition can run from it into
            // SlideMediaActivity. The Content carries the URL with cType 1, and the "connection"
            // extra is true.
            R.id.mProfileImage -> {
                if (user != null && MediaFiles.isValidString(user!!.imageUrl)) {
                    val imageView = view as AppCompatImageView
                    val url = user!!.imageUrl
                    if (url != null) {
                        if (!self.isFinishing) {
                            val content = Content()
                            content.setContent(url)
                            content.cType = (1)
                            val mediaOpenIntent = Intent(self, SlideMediaActivity::class.java)
                            mediaOpenIntent.putExtra("content", content)
                            mediaOpenIntent.putExtra("connection", true)
                            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                self,
                                imageView, "media"
                            )
                            self.startActivity(mediaOpenIntent, options.toBundle())
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before setContentView so the layout inflates with it. A stored
        // value of -1 selects AppTheme; any other value indexes AppPrefs.mThemeIds and must lie
        // within that array.
        val themePosition = AppPrefs.getIntPref("theme")
        if (themePosition == -1) setTheme(R.style.AppTheme) else setTheme(
            AppPrefs.mThemeIds[themePosition]
        )
        setContentView(R.layout.activity_profile)
        if (intent != null) {
            // A missing "uid" extra leaves userId null, which makes isOwnProfile false and makes
            // loadUser return at once.
            userId = intent.getStringExtra("uid")
            isFirstRun = intent.getBooleanExtra("first_run", false)
        }

        userRepository = DataStore.getInstance()
        setSupportActionBar(findViewById(R.id.toolbar))
        val toolbarContentLayout = findViewById<ViewGroup>(R.id.toolbar_data_container)
        // The toolbar content starts hidden and the app bar expanded; ProfileAppBarListener reacts
        // to the bar's offset changes.
        toolbarContentLayout.visibility = View.INVISIBLE
        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar)
        appBarLayout.setExpanded(true)
        appBarLayout.addOnOffsetChangedListener(ProfileAppBarListener(this))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Both launchers are registered in onCreate because the Activity Result API requires
        // registration before the activity reaches STARTED. ProfileResultCallback receives upload
        // results here and, through pickProfileImage, permission results as well.
        mediaPickerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            app.ui.listeners.ProfileResultCallback(this) as ActivityResultCallback<ActivityResult>
        )

        genderPickerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ActivityCallbackDispatcher(this, 0) as ActivityResultCallback<ActivityResult>
        )

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        loadingDialog = LoadingDialog(self)
        loadingDialog!!.setCancelable(false)
        // First run hides the settings button; every other start shows it.
        if (isFirstRun) {
            findViewById<AppCompatImageButton>(R.id.btn_settings).visibility = View.GONE
        } else {
            findViewById<AppCompatImageButton>(R.id.btn_settings).visibility = View.VISIBLE
        }
        val outValue = TypedValue()
        theme.resolveAttribute(R.attr.base_color, outValue, true)
        currentUser = FirebaseAuth.getInstance().currentUser
        usersCollection = FirebaseFirestore.getInstance().collection("users")
        // Without a signed-in user none of the loading below runs, so the screen keeps its layout
        // defaults.
        if (currentUser != null) {
            // Compared without case. A null userId gives false, and so does any uid other than the
            // signed-in user's, the partner's included.
            isOwnProfile = userId != null && userId!!.equals(
                currentUser!!.uid,
                ignoreCase = true
            )
            if (userId != null) userId!!.equals(
                AppPrefs.getStringPref("partner_USER_ID"),
                ignoreCase = true
            )
            // State 3 hides both the form and the empty state until loadUser either shows the form
            // or the offline message.
            setViewState(3)
            loadUser()
            initDatePickerDate()
        }
    }

    /**
     * Removes the Firestore snapshot registration and clears it so the listener stops delivering
     * after the activity is gone, then unregisters both result launchers before the superclass
     * tears down.
     */
    override fun onDestroy() {
        profileListener?.let { listener ->
            if (listener.registration != null) {
                listener.registration.remove()
                listener.registration = null
            }
        }
        if (mediaPickerLauncher != null) mediaPickerLauncher!!.unregister()
        if (genderPickerLauncher != null) genderPickerLauncher!!.unregister()
        super.onDestroy()
    }

    /**
     * Up in the toolbar behaves like back, so the own profile is saved. Every item is reported as
     * handled by returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override fun onPause() {
        // EventBus registration lives between onResume and onPause, so image updates reach
        // handleEvents only while the activity is in front. The loading dialog is dismissed here
        // so it does not stay on screen after the activity leaves the foreground.
        EventBus.getDefault().unregister(this)
        if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog!!.dismiss()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        // After this registration, connectivity changes are delivered to onConnectivityChanged.
        NetworkMonitor.getInstance().registerForConnectivityEvents(self, this)
    }

    /**
     * When this activity is the task root, MainActivity is started in a fresh task with NEW_TASK
     * and CLEAR_TASK, which removes this activity along with the old task. Otherwise it returns
     * RESULT_OK with the "first_run" flag to the caller, finishes, and applies the back
     * transition.
     */
    fun exitToHome() {
        KeyboardUtils.hideKeyboardFromFocus(self)
        if (isTaskRoot) {
            val intent = Intent(self, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        } else {
            val homeIntent = Intent()
            homeIntent.putExtra("first_run", isFirstRun)
            setResult(RESULT_OK, homeIntent)
            finish()
            IdGenerator.applyBackTransition(self)
        }
    }

    /**
     * With a valid imageUrl it loads the large image through GlideImageLoader, with the download
     * progress bar and an incognito placeholder, and loads the small toolbar avatar through Glide
     * with disk caching off. Otherwise, or with no user, it falls back to showDefaultAvatar;
     * hasProfileImage records which case ran.
     */
    fun loadProfileImage() {
        if (user != null) {
            if (MediaFiles.isValidString(user!!.imageUrl)) {
                hasProfileImage = true
                imageUrl = user!!.imageUrl
                if (!self.isFinishing) {
                    val imageContext = findViewById<AppCompatImageView>(R.id.mProfileImage).context
                    val downloadProgress = findViewById<CircularProgressBar>(R.id.progress_download_me)
                    downloadProgress.setIndeterminate(false)
                    GlideImageLoader(
                        findViewById<AppCompatImageView>(R.id.mProfileImage),
                        downloadProgress,
                        imageContext,
                        null,
                        null
                    ).loadImage(
                        imageUrl!!, MediaHelpers.placeholderOptions(R.drawable.incognito_icon)
                    )

                    IdGenerator.glide(
                        findViewById<AppCompatImageView>(R.id.avatar_small).context
                    ).load(user!!.imageUrl).diskCacheStrategy(
                        DiskCacheStrategy.NONE
                    ).into(
                        findViewById<AppCompatImageView>(R.id.avatar_small)
                    )
                }
            } else {
                hasProfileImage = false
                showDefaultAvatar()
            }
        } else {
            hasProfileImage = false
            showDefaultAvatar()
        }
    }

    /**
     * Reads the cached user, shows it if found, and decides whether to fetch from Firestore. A
     * missing own profile becomes a User holding just the uid and email from FirebaseAuth, so the
     * own profile reaches the fetch only when the "_is_partner_profile_update_required" pref is
     * true.
     */
    fun loadUser() {
        if (userId == null) return
        user = userRepository!!.getUserByUid(userId!!)
        if (user == null && isOwnProfile) {
            user = User()
            user!!.uid = currentUser!!.uid
            user!!.email = (currentUser?.email)
        }
        // setupViews runs for any user found above, so a cached profile appears at once while a
        // refresh may still follow.
        if (user != null) setupViews()
        if (user == null || AppPrefs.getBooleanPref("_is_partner_profile_update_required")
        ) {
            try {
                if (NetworkMonitor.getInstance().isConnected) {
                    if (loadingDialog != null) {
                        if (!loadingDialog!!.isShowing) loadingDialog!!.show()
                    }
                    // Before the fetch, user is replaced by a fresh User with loveName "Deleted
                    // User", dropping whatever was found above. The document result goes to
                    // TaskCompleteListener with code 3, and failures go to FailureHandlerListener
                    // with code 2.
                    user = User()
                    user!!.loveName = ("Deleted User")
                    usersCollection.document(userId!!).get()
                        .addOnCompleteListener(
                            TaskCompleteListener(
                                this, 3
                            ) as OnCompleteListener<DocumentSnapshot>
                        )
                        .addOnFailureListener(
                            FailureHandlerListener(
                                self, 2
                            )
                        )
                } else {
                    // Offline, the loading dialog is closed and showEmptyState is set, so a later
                    // connectivity event with state 1 reruns loadUser. An exception thrown while
                    // starting the fetch takes the same path.
                    if (loadingDialog != null) {
                        if (loadingDialog!!.isShowing) loadingDialog!!.dismiss()
                    }
                    showEmptyState = true
                    showInternetError()
                }
            } catch (e: Exception) {
                if (loadingDialog != null) {
                    if (loadingDialog!!.isShowing) loadingDialog!!.dismiss()
                }
                showEmptyState = true
                showInternetError()
            }
        }
    }

    /**
     * Shows an indefinite snackbar whose red cancel action is handled by ProfilePlanListener with
     * code 1; it stays until that action or another dismissal removes it.
     */
    fun showSnackbar(message: String) {
        val snackbar = Snackbar
            .make(findViewById(R.id.main_content), message, Snackbar.LENGTH_INDEFINITE)
            .setAction(
                getString(R.string.cancel),
                ProfilePlanListener(this, 1)
            ).setActionTextColor(
                ContextCompat.getColor(
                    self, android.R.color.holo_red_light
                )
            )
        snackbar.show()
    }

    /**
     * State 1 shows the form and hides the empty state, 2 does the reverse, and 3 hides both; any
     * other value changes nothing. For example, loadUser's offline path ends in 2 and setupViews
     * ends in 1.
     */
    fun setViewState(viewType: Int) {
        when (viewType) {
            1 -> {
                findViewById<ViewGroup>(R.id.ll_edit_profile).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_empty_state_container).visibility = View.GONE
            }
            2 -> {
                findViewById<ViewGroup>(R.id.ll_edit_profile).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_empty_state_container).visibility = View.VISIBLE
            }
            3 -> {
                findViewById<ViewGroup>(R.id.ll_edit_profile).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_empty_state_container).visibility = View.GONE
            }
        }
    }

    /**
     * Registers listeners and sets editability by ownership, then shows the form and binds the
     * data. It must run after user is set, since originalUser is copied from user.oldUser first,
     * before any edit, and saveProfile compares against it.
     */
    fun setupViews() {
        if (user != null) originalUser = user!!.oldUser
        findViewById<AppCompatImageButton>(R.id.btn_settings).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.mProfileImage).setOnClickListener(this)
        // Only the own profile gets click handlers for the dates, gender, account actions and
        // image editing. The about field gets a 160-character counter that turns red on overflow,
        // and name and about edits go to their text watchers.
        if (isOwnProfile) {
            findViewById<AppCompatImageView>(R.id.edit_profile_image).visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.tv_delete_partner).visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.tv_disconnect_partner).visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.tv_disconnect_partner).setOnClickListener(this)
            findViewById<CustomTextView>(R.id.tv_delete_partner).setOnClickListener(this)
            findViewById<CustomTextInputEditText>(R.id.tv_anni_date).setOnClickListener(this)
            findViewById<CustomTextInputEditText>(R.id.tv_birthdate).setOnClickListener(this)
            findViewById<CustomTextInputEditText>(R.id.tv_gender).setOnClickListener(this)
            findViewById<CustomTextView>(R.id.tv_logout).visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.tv_change_password).visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.tv_change_password).setOnClickListener(this)
            findViewById<CustomTextView>(R.id.tv_logout).setOnClickListener(this)
            findViewById<AppCompatImageView>(R.id.edit_profile_image).setOnClickListener(this)
            findViewById<CustomEditText>(R.id.et_name).setOnClickListener(this)
            findViewById<TextInputLayout>(R.id.til_about).isCounterEnabled = true
            findViewById<TextInputLayout>(R.id.til_about).counterMaxLength = 160
            findViewById<TextInputLayout>(R.id.til_about).setCounterOverflowTextColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(self, android.R.color.holo_red_light)
                )
            )
            findViewById<CustomTextInputEditText>(R.id.et_about).addTextChangedListener(
                ProfileStatusWatcher(
                    this
                )
            )
            findViewById<CustomEditText>(R.id.et_name).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            findViewById<CustomEditText>(R.id.et_name).addTextChangedListener(
                ProfileLoveNameWatcher(
                    this
                )
            )
        } else {
            // Another user's profile is read-only. Each input drops its key listener and is made
            // neither clickable nor focusable, and the name input type is TYPE_NULL so no keyboard
            // appears.
            findViewById<AppCompatImageView>(R.id.edit_profile_image).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.ll_p_email).visibility = View.GONE
            findViewById<CustomTextView>(R.id.tv_delete_partner).visibility = View.GONE
            findViewById<CustomTextView>(R.id.tv_disconnect_partner).visibility = View.GONE
            findViewById<CustomTextView>(R.id.tv_change_password).visibility = View.GONE
            findViewById<CustomTextView>(R.id.tv_logout).visibility = View.GONE
            findViewById<CustomTextInputEditText>(R.id.tv_birthdate).keyListener = null
            findViewById<CustomTextInputEditText>(R.id.tv_birthdate).isClickable = false
            findViewById<CustomTextInputEditText>(R.id.tv_birthdate).isFocusable = false
            findViewById<CustomTextInputEditText>(R.id.tv_anni_date).keyListener = null
            findViewById<CustomTextInputEditText>(R.id.tv_anni_date).isClickable = false
            findViewById<CustomTextInputEditText>(R.id.tv_anni_date).isFocusable = false
            findViewById<CustomTextInputEditText>(R.id.tv_email).keyListener = null
            findViewById<CustomTextInputEditText>(R.id.tv_email).isClickable = false
            findViewById<CustomTextInputEditText>(R.id.tv_email).isFocusable = false
            findViewById<CustomTextInputEditText>(R.id.tv_p_email).keyListener = null
            findViewById<CustomTextInputEditText>(R.id.tv_p_email).isClickable = false
            findViewById<CustomTextInputEditText>(R.id.tv_p_email).isFocusable = false
            findViewById<CustomTextInputEditText>(R.id.tv_gender).keyListener = null
            findViewById<CustomTextInputEditText>(R.id.tv_gender).isClickable = false
            findViewById<CustomTextInputEditText>(R.id.tv_gender).isFocusable = false
            findViewById<TextInputLayout>(R.id.til_about).isCounterEnabled = false
            findViewById<CustomTextInputEditText>(R.id.et_about).keyListener = null
            findViewById<CustomTextInputEditText>(R.id.et_about).isClickable = false
            findViewById<CustomTextInputEditText>(R.id.et_about).isFocusable = false
            findViewById<CustomEditText>(R.id.et_name).keyListener = null
            findViewById<CustomEditText>(R.id.et_name).inputType = InputType.TYPE_NULL
            findViewById<CustomEditText>(R.id.et_name).isClickable = false
            findViewById<CustomEditText>(R.id.et_name).isFocusable = false
        }
        setViewState(1)
        bindUserInfo()
        // The PartnerLoader watches the signed-in user's document, not userId's, even when another
        // profile is shown. Its intent carries the action that handleEvents checks for.
        if (!self.isFinishing) {
            val loader = PartnerLoader()
            profileListener = loader
            loader.intent.action = "com.example.withu.user"
            // Listen for changes to the signed-in user's document once
            if (loader.registration == null) {
                loader.registration = loader.usersCollection.document(loader.currentUser.uid)
                    .addSnapshotListener(UserSnapshotListener(loader))
            }
        }
    }

    /**
     * Validates the form, decides whether a write is needed, animates the done button into a
     * progress state, and writes through updateUser, whose callbacks either finish the activity or
     * restore the screen.
     */
    fun saveProfile() {
        if (user != null) {
            KeyboardUtils.hideKeyboardFromFocus(self)
            // The validator marks the birthdate and gender layouts. The checks below then stop at
            // the first empty field, in the order name, birthdate, gender, each with its own
            // snackbar; only the name check also turns its hint red.
            validator.validateRequiredField(
                findViewById<NoChangingBackgroundTextInputLayout>(R.id.ll_birthdate),
                findViewById<CustomTextInputEditText>(R.id.tv_birthdate),
                getString(R.string.please_enter_birthday)
            )
            validator.validateRequiredField(
                findViewById<NoChangingBackgroundTextInputLayout>(R.id.ll_gender),
                findViewById<CustomTextInputEditText>(R.id.tv_gender),
                getString(R.string.select_gender)
            )
            if (!MediaFiles.isValidString(findViewById<CustomEditText>(R.id.et_name).text.toString())) {
                Snackbar.make(
                    findViewById(R.id.ll_root_view), getString(R.string.please_enter_name),
                    Snackbar.LENGTH_LONG
                ).show()
                findViewById<CustomEditText>(R.id.et_name).setHintTextColor(
                    ContextCompat.getColor(self, android.R.color.holo_red_light)
                )
                return
            }

            if (!MediaFiles.isValidString(
                    findViewById<CustomTextInputEditText>(R.id.tv_birthdate).text.toString()
                )) {
                Snackbar.make(
                    findViewById(R.id.ll_root_view), getString(R.string.please_enter_birthday),
                    Snackbar.LENGTH_LONG
                ).show()
                return
            }

            if (!MediaFiles.isValidString(
                    findViewById<CustomTextInputEditText>(R.id.tv_gender).text.toString()
                )) {
                Snackbar.make(
                    findViewById(R.id.ll_root_view), getString(R.string.select_gender),
                    Snackbar.LENGTH_LONG
                ).show()
                return
            }

            // Outside first run, a missing originalUser or no difference found by checkIfUpdate
            // ends in exitToHome without writing, so back on an unchanged profile simply leaves.
            if (isFirstRun) {
                // First run always saves, without checking for changes
            } else {
                if (originalUser == null) {
                    exitToHome()
                    return
                } else {
                    val hasChanges = user!!.checkIfUpdate(originalUser)
                    if (!hasChanges) {
                        exitToHome()
                        return
                    }
                }
            }

            // The done button shrinks from its measured width to fab_size over 250 ms while the
            // label fades to 0, and ProfileProgressListener receives the fade's animator events.
            // showContent later restores both.
            val anim = ValueAnimator.ofInt(
                findViewById<FrameLayout>(R.id.btn_done).measuredWidth,
                resources.getDimension(R.dimen.fab_size).toInt()
            )
            anim.addUpdateListener { valueAnimator: ValueAnimator ->
                val `val` = valueAnimator.animatedValue as Int
                val layoutParams = findViewById<ViewGroup>(R.id.btn_done).layoutParams
                layoutParams.width = `val`
                findViewById<ViewGroup>(R.id.btn_done).layoutParams = layoutParams
            }
            anim.setDuration(250)
            anim.start()
            ViewAnimations.fadeTo(
                    findViewById<CustomTextView>(R.id.access_text),
                    0f, 250).setListener(
                    ProfileProgressListener(
                        this
                    )
            ).start()

            if (user != null) {
                user!!.updateUser(object : PartnerCallback {
                    override fun onSuccess() {
                        // The event work is unique under "eventUpdateWorker" with REPLACE, so a
                        // pending run from an earlier save is replaced by this one. Offline, no
                        // work is queued, but the activity still closes with RESULT_OK.
                        if (shouldUpdateEvents)
                            if (NetworkMonitor.getInstance().isConnected) {
                                val eventWork =
                                    OneTimeWorkRequest.Builder(EventUpdateWorker::class.java)
                                        .addTag("eventUpdateWorker").build()
                                WorkManager.getInstance(
                                    WITHU.getAppContext()
                                )
                                    .enqueueUniqueWork(
                                        "eventUpdateWorker",
                                        ExistingWorkPolicy.REPLACE, eventWork
                                    ).result
                            }
                        showContent()
                        setResult(RESULT_OK)
                        IdGenerator.applyCloseTransition(self)
                        finish()
                    }

                    // Without a connection the activity stays open. The button is restored, and an
                    // indefinite snackbar offers a cancel action handled by ProfileBackListener
                    // with code 1.
                    override fun onNoInternet() {
                        showContent()
                        val snackbar = Snackbar
                            .make(
                                findViewById(R.id.main_content),
                                getString(R.string.check_internet),
                                Snackbar.LENGTH_INDEFINITE
                            )
                            .setAction(
                                getString(R.string.cancel),
                                ProfileBackListener(this@ProfileActivity, 1)
                            ).setActionTextColor(
                                ContextCompat.getColor(self, android.R.color.holo_red_light)
                            )
                        snackbar.show()
                    }

                    // On failure the activity closes with RESULT_CANCELED after a toast, so the
                    // caller can tell a failed save from the RESULT_OK of a successful one.
                    override fun onFailure() {
                        showContent()
                        Toast.makeText(
                            self, getString(R.string.something_went_wrong),
                            Toast.LENGTH_LONG
                        ).show()
                        setResult(RESULT_CANCELED)
                        IdGenerator.applyCloseTransition(self)
                        finish()
                    }
                })
            }
        }
    }

    /**
     * Undoes the saving animation. The progress bar fades out over 200 ms, the label returns at
     * full opacity, and the button width goes back to 240 dp in pixels, for example 480 px at
     * density 2.0. The width is changed on the existing layout params, so requestLayout is needed
     * for it to take effect.
     */
    fun showContent() {
        val mProgressBar = findViewById<ProgressBar>(R.id.progress_bar)
        mProgressBar.animate().alpha(0f).setDuration(200).start()
        findViewById<CustomTextView>(R.id.access_text).visibility = View.VISIBLE
        findViewById<CustomTextView>(R.id.access_text).alpha = 1f
        findViewById<CustomTextView>(R.id.access_text).elevation = 4f
        findViewById<FrameLayout>(R.id.btn_done).layoutParams.width =
            (240 * resources.displayMetrics.density).toInt()
        findViewById<FrameLayout>(R.id.btn_done).requestLayout()
    }

    /**
     * Taps on the edit icon and the card container start this. The cast lets the same
     * ProfileResultCallback class serve as the RxJava Consumer that receives the grant result.
     */
    fun pickProfileImage() {
        // Storage and camera permissions are requested together. The outcome goes to
        // ProfileResultCallback.
        PermissionRequest(this)
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .request(
                app.ui.listeners.ProfileResultCallback(
                    this@ProfileActivity
                ) as io.reactivex.rxjava3.functions.Consumer<Boolean>
            )
    }

    /**
     * Resets the three picker fields to the current calendar date; onClick calls it before each
     * date dialog.
     */
    fun initDatePickerDate() {
        val calendar = Calendar.getInstance()
        pickerYear = calendar[Calendar.YEAR]
        pickerMonth = calendar[Calendar.MONTH]
        pickerDay = calendar[Calendar.DAY_OF_MONTH]
    }

    /**
     * Loads avatarResId into both the large and the small image, skipping the loads once the
     * activity is finishing. It then clears imageUrl so it no longer names a remote image. The
     * large load uses the application context.
     */
    fun showDefaultAvatar() {
        hasProfileImage = false
        if (!self.isFinishing) {
            IdGenerator.glide(WITHU.getAppContext()).load(avatarResId)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(findViewById<AppCompatImageView>(R.id.mProfileImage))

            IdGenerator.glide(
                findViewById<AppCompatImageView>(R.id.avatar_small).context
            ).load(
                avatarResId
            ).into(
                findViewById<AppCompatImageView>(R.id.avatar_small)
            )
        }
        imageUrl = null
    }

    /**
     * Copies user into the views. Name, toolbar name, avatar and anniversary are set for everyone.
     * The own profile also gets email, birthdate, gender, about, partner email and plan details,
     * while another profile shows each optional field only when it holds a valid value.
     */
    fun bindUserInfo() {
        if (!self.isFinishing && user != null) {
            findViewById<CustomEditText>(R.id.et_name).setText(user!!.loveName)
            findViewById<CustomTextView>(R.id.toolbar_user_name).text =
                (user!!.loveName)
            // avatarResId is chosen before loadProfileImage so a missing image falls back to the
            // avatar matching the gender; any gender other than "Female" gives avatar_boy.
            avatarResId = R.drawable.avatar_boy
            if (MediaFiles.isValidString(user!!.gender) && user!!.gender.equals(
                    "Female",
                    ignoreCase = true
                )
            )
                avatarResId = R.drawable.avatar_girl
            loadProfileImage()
            findViewById<TextInputLayout>(R.id.ll_anni_date).visibility = View.VISIBLE
            findViewById<CustomTextInputEditText>(R.id.tv_anni_date).setText(
                DateUtils2.formatDate(
                    user!!.annidate
                )
            )
            if (self.isOwnProfile) {
                findViewById<CustomTextInputEditText>(R.id.tv_email).setText(user!!.email)
                findViewById<CustomTextInputEditText>(R.id.tv_birthdate).setText(
                    DateUtils2.formatDate(
                        user!!.birthdate
                    )
                )
                findViewById<CustomTextInputEditText>(R.id.tv_gender).setText(user!!.gender)
                findViewById<CustomTextInputEditText>(R.id.et_about).setText(user!!.status)
                // The partner email row and the disconnect action appear only when CoupleHelper
                // reports a connection and the "partnerEmail" pref holds a valid string.
                if (CoupleHelper.isConnected() && MediaFiles.isValidString(
                        AppPrefs.getStringPref("partnerEmail")
                    )) {
                    findViewById<TextInputLayout>(R.id.ll_p_email).visibility = View.VISIBLE
                    findViewById<CustomTextInputEditText>(R.id.tv_p_email).setText(
                        AppPrefs.getStringPref(
                            "partnerEmail"
                        )
                    )
                    findViewById<CustomTextView>(R.id.tv_disconnect_partner).visibility =
                            View.VISIBLE
                } else {
                    findViewById<TextInputLayout>(R.id.ll_p_email).visibility = View.GONE
                    findViewById<CustomTextView>(R.id.tv_disconnect_partner).visibility =
                            View.GONE
                }
                // First run shows only the done button for saving and hides account management and
                // all plan views. Later visits hide the done button, since back triggers the save,
                // and show the plan section.
                if (isFirstRun) {
                    findViewById<LinearLayoutCompat>(R.id.ll_account_manage).visibility =
                            View.GONE
                    findViewById<FrameLayout>(R.id.btn_done).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_save_info).visibility =
                            View.GONE
                    findViewById<CustomTextView>(R.id.tv_plan).visibility = View.GONE
                    findViewById<CardView>(R.id.card_plan).visibility = View.GONE
                    findViewById<CardView>(R.id.card_no_plan).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.btn_done).setOnClickListener(this)
                } else {
                    findViewById<LinearLayoutCompat>(R.id.ll_account_manage).visibility =
                            View.VISIBLE
                    findViewById<FrameLayout>(R.id.btn_done).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_save_info).visibility =
                            View.VISIBLE
                    // A subscribed user sees the renewal dates, auto-renew flag, price and plan
                    // length. The three plan ids map to 6 months, 1 month or 1 year, and any other
                    // id leaves tv_current_plan untouched.
                    if (user!!.isSubscribed) {
                        findViewById<CustomTextView>(R.id.tv_plan).visibility = View.VISIBLE
                        findViewById<CardView>(R.id.card_plan).visibility = View.VISIBLE
                        findViewById<CardView>(R.id.card_no_plan).visibility = View.GONE
                        findViewById<CustomTextView>(R.id.tv_last_renewed).text =
                            (DateUtils2.formatDateTime(
                                user!!.lastRenewed
                            ))

                        findViewById<CustomTextView>(R.id.tv_renew_on_date).text =
                            (DateUtils2.formatDateTime(
                                user!!.expiredOn
                            ))
                        if (user!!.isAutoRenewing) findViewById<CustomTextView>(R.id.tv_renewal_status)
                            .text =
                            (getString(R.string.yes))
                        else findViewById<CustomTextView>(R.id.tv_renewal_status).text =
                            (getString(R.string.no))
                        findViewById<CustomTextView>(R.id.tv_price).text =
                            (user!!.price)
                        when (user!!.selectedPlan) {
                            "withu_pro_plan_6_months" -> {
                                findViewById<CustomTextView>(R.id.tv_current_plan).text =
                                    (getString(R.string._6_months))
                            }
                            "withu_pro_plan_1_month" -> {
                                findViewById<CustomTextView>(R.id.tv_current_plan).text =
                                    (getString(R.string._1_month))
                            }
                            "withu_pro_plan_1_year" -> {
                                findViewById<CustomTextView>(R.id.tv_current_plan).text =
                                    (getString(R.string._1_year))
                            }
                        }
                        findViewById<CardView>(R.id.card_plan).setOnClickListener(
                            ProfilePlanListener(
                                this, 0
                            )
                        )
                    } else {
                        findViewById<CustomTextView>(R.id.tv_plan).visibility = View.VISIBLE
                        findViewById<CardView>(R.id.card_plan).visibility = View.GONE
                        findViewById<CardView>(R.id.card_no_plan).visibility = View.VISIBLE
                        findViewById<CustomAppCompatButton>(R.id.btn_learn).setOnClickListener(
                            ProfileBackListener(
                                this, 0
                            )
                        )
                    }
                }
                // The "gender" pref is set to a feed name from the gender: "Male" gives
                // "feed_guys_public" and "Female" gives "feed_girls_public". Any other value, like
                // a null gender, leaves the pref as it was.
                if (user!!.gender != null)
                    if (user!!.gender.equals(
                            "Male",
                                    ignoreCase = true)) {
                        AppPrefs.putStringPref(
                            "gender", "feed_guys_public"
                        )
                    } else if (user!!.gender.equals(
                            "Female", ignoreCase = true)
                    ) {

                        AppPrefs.putStringPref(
                            "gender",
                            "feed_girls_public"
                        )
                    }

                // The change-password action is hidden as soon as any linked provider is
                // facebook.com or google.com, compared without case. An empty or null provider
                // list leaves it visible.
                val providerData: MutableCollection<out UserInfo?>? =
                    currentUser!!.providerData

                if (providerData == null || providerData.isEmpty()) {
                } else {

                    for (userInfo in providerData) {
                        if (userInfo != null && (userInfo.providerId.equals(
                                "facebook.com", ignoreCase = true
                            )
                            || userInfo.providerId.equals(
                                "google.com", ignoreCase = true
                            ))
                        ) {
                            findViewById<CustomTextView>(R.id.tv_change_password).visibility = View.GONE
                            break
                        }
                    }
                }
            } else {
                // For another user the partner email, plans and disconnect action are hidden, and
                // each of email, anniversary, birthdate, gender and about is shown only when its
                // value, formatted where it is a date, is a valid string.
                findViewById<TextInputLayout>(R.id.ll_p_email).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.ll_anni_date).visibility = View.GONE
                findViewById<CardView>(R.id.card_plan).visibility = View.GONE
                findViewById<CardView>(R.id.card_no_plan).visibility = View.GONE
                findViewById<CustomTextView>(R.id.tv_plan).visibility = View.GONE
                findViewById<CustomTextView>(R.id.tv_disconnect_partner).visibility =
                        View.GONE
                if (MediaFiles.isValidString(user!!.email)) {
                    findViewById<TextInputLayout>(R.id.ll_email).visibility = View.VISIBLE
                    findViewById<CustomTextInputEditText>(R.id.tv_email).setText(
                        user!!.email
                    )
                } else {
                    findViewById<TextInputLayout>(R.id.ll_email).visibility = View.GONE
                }
                // The anniversary row was made visible above for everyone and is hidden again here
                // when the formatted date is not valid.
                val annidate =
                        DateUtils2.formatDate(
                        user!!.annidate
                    )
                if (MediaFiles.isValidString(annidate)) {
                    findViewById<TextInputLayout>(R.id.ll_anni_date).visibility = View.VISIBLE
                    findViewById<CustomTextInputEditText>(R.id.tv_anni_date).setText(
                        annidate
                    )
                } else {
                    findViewById<TextInputLayout>(R.id.ll_anni_date).visibility = View.GONE
                }
                val birthdate =
                        DateUtils2.formatDate(
                        user!!.birthdate
                    )
                if (MediaFiles.isValidString(birthdate)) {
                    findViewById<NoChangingBackgroundTextInputLayout>(R.id.ll_birthdate).visibility =
                        View.VISIBLE
                    findViewById<CustomTextInputEditText>(R.id.tv_birthdate).setText(
                        birthdate
                    )
                } else {
                    findViewById<NoChangingBackgroundTextInputLayout>(R.id.ll_birthdate).visibility =
                        View.GONE
                }

                if (MediaFiles.isValidString(user!!.gender)) {
                    findViewById<NoChangingBackgroundTextInputLayout>(R.id.ll_gender).visibility =
                        View.VISIBLE
                    findViewById<CustomTextInputEditText>(R.id.tv_gender).setText(
                        user!!.gender
                    )
                } else {
                    findViewById<NoChangingBackgroundTextInputLayout>(R.id.ll_gender).visibility =
                        View.GONE
                }
                if (MediaFiles.isValidString(user!!.status)) {
                    findViewById<TextInputLayout>(R.id.til_about).visibility = View.VISIBLE
                    findViewById<CustomTextInputEditText>(R.id.et_about).setText(user!!.status)
                } else {
                    findViewById<TextInputLayout>(R.id.til_about).visibility = View.GONE
                }
                findViewById<TextInputLayout>(R.id.ll_p_email).visibility = View.GONE
            }
        }
    }

    /**
     * Maps view ids to the first view found for them. Entries stay for the activity's lifetime, so
     * a view replaced after setContentView would still be returned from here.
     */
    private val viewCache = HashMap<Int, View>()

    /** Looks a view up once and keeps it, as the listeners ask for the same views often. */
    fun <T : View> findCachedView(id: Int): T {
        // The cast is unchecked because T is erased, so asking for the wrong type fails with
        // ClassCastException where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(id) { findViewById(id) } as T
    }

    companion object {
        /** The request code of no pending request, as the profile's listeners read it. */
        const val REQUEST_NONE = 0
    }
}
