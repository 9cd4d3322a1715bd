/*
 * Backs up and restores app data through Google Drive or Dropbox, with one tab per provider.
 * onViewCreated binds the views. onResume builds the Google sign-in client, attaches the tab
 * listener and checks the selected provider's login. updateUi then turns the stored preferences
 * into the switch state, the account details and the backup buttons. Provider state lives in
 * AppPrefs: the "google" and "dropbox" flags plus account name, email and photo keys, written by
 * the sign-in result handler, checkGoogleSignIn and the Dropbox account fetch, and read back by
 * updateUi. restartAfterRestore copies restored database files into place and relaunches the
 * process.
 */
package app.chat

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.dropbox.core.android.AuthActivity
import com.dropbox.core.oauth.DbxCredential
import users.Account as FullAccount
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.android.material.tabs.TabLayout
import com.alravio.withu.R
import com.alravio.withu.application.WITHU
import com.alravio.withu.helper.CircularProgressBar
import com.alravio.withu.model.EventIntent
import com.alravio.withu.modules.glide.GlideImageLoader
import com.alravio.withu.ui.activities.MainActivity
import app.backup.AccountFetchTask
import app.emoticon.MediaFiles
import app.ui.AppPrefs
import app.glide2.AppRequestOptions
import app.dropbox.AddEventListener
import dates.DateUtils2
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes
import org.apache.commons.io.FileUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BackupFragment : Fragment() {

    /**
     * OAuth scope for the Drive app-data folder; saveGoogleAccount asks for it again if the
     * signed-in account lacks it.
     */
    val appDataScope: Scope = Scope("https://www.googleapis.com/auth/drive.appdata")
    /**
     * Per-file Drive scope; it and appDataScope must both be granted before checkGoogleSignIn
     * marks Google as enabled.
     */
    @JvmField val driveFileScope: Scope = Scope("https://www.googleapis.com/auth/drive.file")
    /**
     * The lateinit views are assigned in onViewCreated, which runs before onResume, so onResume
     * and updateUi can use them; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var downloadButton: AppCompatButton
    lateinit var enableSwitch: SwitchCompat
    /**
     * Rebuilt on every onResume, or set to null when the host activity is missing or finishing.
     */
    @JvmField var googleSignInClient: GoogleSignInClient? = null
    lateinit var lastBackupDateView: AppCompatTextView
    lateinit var lastBackupSizeView: AppCompatTextView
    lateinit var rootView: NestedScrollView
    lateinit var backupButton: AppCompatButton
    lateinit var profileImage: AppCompatImageView
    lateinit var progressBar: CircularProgressBar
    lateinit var restoreButton: AppCompatButton
    lateinit var tabLayout: TabLayout
    /**
     * Kept so onResume can detach the listener it added last time; otherwise each resume would add
     * another listener and one tab change would refresh several times.
     */
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
    /**
     * Emptied in onDestroyView so no views from a destroyed layout are held past it.
     */
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Working values for updateUi: reset to null and reloaded from the selected tab's preferences
     * on every call.
     */
    var userName: String? = null
    var userEmail: String? = null
    var profilePhotoUrl: String? = null
    lateinit var nameContainer: LinearLayoutCompat
    lateinit var emailContainer: LinearLayoutCompat
    lateinit var userDetailsContainer: LinearLayoutCompat
    lateinit var nameView: AppCompatTextView
    lateinit var emailView: AppCompatTextView
    lateinit var backupContainer: CardView
    lateinit var imageCard: CardView

    /**
     * Delivered on the main thread in posting order, so updateUi may touch views; events only
     * arrive while registered, between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun handleEvents(intent: EventIntent?) {
        // Refreshes only while attached to an activity and only for events whose wrapped intent
        // carries the restore action, compared ignoring case; every other event is ignored.
        if (activity != null && intent != null && intent.messageIntent != null && intent.messageIntent.action != null
                && intent.messageIntent.action.equals("com.example.withu.restore", true)) {
            updateUi()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results with request code 0 are read as Google sign-in results; other codes are left to
        // the superclass call above.
        if (requestCode == 0) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(intent)
            try {
                // getResult throws ApiException when sign-in failed or was cancelled; that case,
                // like a null account, stores the Google flag as false.
                val account = task.getResult(ApiException::class.java)
                if (account != null) {
                    saveGoogleAccount(account)
                    AppPrefs.putBooleanPref("google", true)
                } else {
                    AppPrefs.putBooleanPref("google", false)
                }
            } catch (e: ApiException) {
                AppPrefs.putBooleanPref("google", false)
            }
            // Runs on success and failure alike, so the switch always matches the flag just
            // stored.
            updateUi()
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        // Inflated without a parent, so no container layout params are applied; the fragment
        // framework attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_backup, null as ViewGroup?)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onResume() {
        super.onResume()
        // GoogleSignIn.getClient needs a live activity, so a missing or finishing one leaves the
        // client null.
        googleSignInClient = if (activity == null || requireActivity().isFinishing) {
            null
        } else {
            // Asks for both Drive scopes plus email and profile, so saveGoogleAccount has a name,
            // email and photo to store.
            val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(driveFileScope)
                    .requestScopes(appDataScope)
                    .requestEmail()
                    .requestProfile()
                    .build()
            GoogleSignIn.getClient(requireActivity(), signInOptions)
        }
        val tabListener = object: TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    // Tab 0 is Google, where the last signed-in account is re-checked; tab 1 is
                    // Dropbox, where a stored or newly returned token leads to an account fetch.
                    DEFAULT_INDEX ->
                        checkGoogleSignIn()
                    1 ->
                        loadDropboxToken()
                }
                // The Dropbox fetch is asynchronous, so this refresh shows the cached state and
                // the fetch callback calls updateUi again when the account arrives.
                updateUi()
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
        }
        tabSelectedListener?.let { tabLayout.removeOnTabSelectedListener(it) }
        tabSelectedListener = tabListener
        tabLayout.addOnTabSelectedListener(tabListener)
        // The listener only fires on tab changes, so the tab already selected at resume is checked
        // here directly.
        when (tabLayout.selectedTabPosition) {
            DEFAULT_INDEX ->
                checkGoogleSignIn()
            1 ->
                loadDropboxToken()
        }
        updateUi()
        enableSwitch.setOnClickListener(SettingsClickListener(this, 1))
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop; while stopped, handleEvents receives nothing.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        enableSwitch = view.findViewById<SwitchCompat>(R.id.sc_enable)
        backupButton = view.findViewById<AppCompatButton>(R.id.backup_now)
        restoreButton = view.findViewById<AppCompatButton>(R.id.restore_now)
        downloadButton = view.findViewById<AppCompatButton>(R.id.download_now)
        rootView = view.findViewById<NestedScrollView>(R.id.root_view)
        tabLayout = view.findViewById<TabLayout>(R.id.tabs)
        nameContainer = view.findViewById<LinearLayoutCompat>(R.id.ll_name)
        emailContainer = view.findViewById<LinearLayoutCompat>(R.id.ll_email)
        nameView = view.findViewById<AppCompatTextView>(R.id.tv_name)
        emailView = view.findViewById<AppCompatTextView>(R.id.tv_email)
        imageCard = view.findViewById<CardView>(R.id.image_card_container)
        profileImage = view.findViewById<AppCompatImageView>(R.id.user_profile_image)
        progressBar = view.findViewById<CircularProgressBar>(com.facebook.login.R.id.progress_bar)
        userDetailsContainer = view.findViewById<LinearLayoutCompat>(R.id.ll_user_details_container)
        backupContainer = view.findViewById<CardView>(R.id.cv_backup_container)
        lastBackupDateView = view.findViewById<AppCompatTextView>(R.id.tv_last_backup_date)
        lastBackupSizeView = view.findViewById<AppCompatTextView>(R.id.tv_last_backup_size)
    }

    fun restartAfterRestore() {
        try {
            // Paths of the live database files under the app's files directory; the restored
            // copies are read from the database media folder.
            val objectBoxData = StringBuilder()
            val objectBoxLock = StringBuilder()
            objectBoxData.append(WITHU.getInstance().filesDir.path).append("/objectbox/objectbox/data.mdb")
            objectBoxLock.append(WITHU.getInstance().filesDir.path).append("/objectbox/objectbox/lock.mdb")
            val oldObjectData = File(objectBoxData.toString())
            val oldObjectBoxLock = File(objectBoxLock.toString())
            val newObjectBoxData = MediaFiles.getMediaFile("media_type_database", "data.mdb")
            val newObjectBoxLock = MediaFiles.getMediaFile("media_type_database", "lock.mdb")
            // The lock file is copied only when a restored data file exists; with no restored data
            // file nothing is overwritten, but the alerts flag below is still reset to false.
            if (newObjectBoxData != null && newObjectBoxData.exists()) {
                FileUtils.copyFile(newObjectBoxData, oldObjectData)
                if (newObjectBoxLock != null && newObjectBoxLock.exists()) {
                    FileUtils.copyFile(newObjectBoxLock, oldObjectBoxLock)
                }
            }
            AppPrefs.putBooleanPref("alerts_synced", false)
        } catch (e: Exception) {
            Toast.makeText(WITHU.getInstance(), e.localizedMessage,
                    Toast.LENGTH_SHORT).show()
            return
        }
        // schedule a relaunch of the app, then end the current process
        val intent = Intent(activity, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK starts MainActivity in a fresh task with none of the
        // old activities left.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        // FLAG_CANCEL_CURRENT drops an earlier pending intent with the same request code, so the
        // alarm carries this intent.
        val pendingIntent = PendingIntent.getActivity(activity, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        (WITHU.getInstance().getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(
                1, System.currentTimeMillis() + 100, pendingIntent)
        // Ends the process right after scheduling; the alarm, set about 100 ms ahead on the wall
        // clock, starts the app again so it opens the copied database files from scratch.
        System.exit(0)
    }

    fun loadDropboxToken() {
        // With no stored token, try the credential left by the Dropbox auth activity; with one
        // already stored, go straight to the account fetch.
        if (!AppPrefs.hasPref("accessToken")) {
            // credential handed back by the Dropbox auth activity, if any
            val token = AuthActivity.result?.let {
                val accessToken = it.getStringExtra("ACCESS_TOKEN")
                val accessSecret = it.getStringExtra("ACCESS_SECRET")
                val uid = it.getStringExtra("UID")
                // All three extras must be non-empty; otherwise no credential is built and nothing
                // is stored or fetched.
                if (!accessToken.isNullOrEmpty() && !accessSecret.isNullOrEmpty()
                        && !uid.isNullOrEmpty()) {
                    val key = it.getStringExtra("CONSUMER_KEY")
                    val refreshToken = it.getStringExtra("REFRESH_TOKEN")
                    // A missing expiry reads as -1 and becomes null; only non-negative values are
                    // kept.
                    val expiresAt = it.getLongExtra("EXPIRES_AT", -1L).takeIf {it >= 0}
                    DbxCredential(accessSecret, expiresAt, refreshToken, key, null)
                } else {
                    null
                }
            }
            val accessToken = token?.accessToken
            // Only a credential with an access token is saved and followed by a fetch; otherwise
            // the Dropbox flag stays as it was stored.
            if (accessToken != null) {
                AppPrefs.putStringPref("accessToken", accessToken)
                fetchDropboxAccount()
            }
        } else {
            fetchDropboxAccount()
        }
    }

    fun checkGoogleSignIn() {
        // Google counts as enabled only when a last signed-in account exists and holds both Drive
        // scopes; an account with only email and profile stores false.
        val scopeList = mutableSetOf<Scope>()
        scopeList.add(driveFileScope)
        scopeList.add(appDataScope)
        val account = GoogleSignIn.getLastSignedInAccount(WITHU.getInstance())
        AppPrefs.putBooleanPref("google",
                account != null && account.grantedScopes.containsAll(scopeList))
        updateUi()
    }

    fun saveGoogleAccount(account: GoogleSignInAccount) {
        if (activity == null || requireActivity().isFinishing) {
            return
        }
        AppPrefs.putStringPref("google_backup_name", account.displayName)
        AppPrefs.putStringPref("google_backup_email", account.email)
        AppPrefs.putStringPref("google_profile_photo", account.photoUrl?.toString())
        // If the account lacks app-data access, a permission prompt is shown over the activity
        // under request code 124.
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(activity), appDataScope)) {
            GoogleSignIn.requestPermissions(requireActivity(), 124, GoogleSignIn.getLastSignedInAccount(activity), appDataScope)
        }
    }

    fun fetchDropboxAccount() {
        when {
            // Missing cached name or email only shows a login prompt; the account fetch below
            // still runs.
            !AppPrefs.hasPref("dropbox_backup_email") || !AppPrefs.hasPref("dropbox_backup_name") ->
                Toast.makeText(WITHU.getInstance(), getString(R.string.alert_login),
                        Toast.LENGTH_SHORT).show()
        }
        WITHU.getInstance()
        // Runs asynchronously with the shared Dropbox client; results come back through the
        // callback.
        AccountFetchTask(AddEventListener.getClient(), object : AccountFetchTask.Callback {
            // Errors only show a toast and leave the stored Dropbox flag unchanged.
            override fun onError(e: Exception) {
                Toast.makeText(WITHU.getInstance(), e.localizedMessage,
                        Toast.LENGTH_SHORT).show()
            }

            override fun onAccount(account: FullAccount) {
                // Accounts arriving after the screen has gone or is finishing are dropped without
                // touching preferences.
                if (activity != null && !requireActivity().isFinishing) {
                    AppPrefs.putStringPref("dropbox_backup_email", account.email)
                    AppPrefs.putStringPref("dropbox_backup_name", account.name.displayName)
                    AppPrefs.putStringPref("dropbox_profile_photo", account.profilePhotoUrl)
                    // Dropbox counts as enabled only when the fetched account has an email.
                    AppPrefs.putBooleanPref("dropbox", account.email != null)
                    updateUi()
                }
            }
        }).execute()
    }

    fun updateUi() {
        // Positions other than 0 and 1 leave the switch off.
        when (tabLayout.selectedTabPosition) {
            DEFAULT_INDEX ->
                enableSwitch.isChecked = AppPrefs.getBooleanPref("google")
            1 ->
                enableSwitch.isChecked = AppPrefs.getBooleanPref("dropbox")
            else ->
                enableSwitch.isChecked = false
        }
        userName = null
        userEmail = null
        profilePhotoUrl = null
        // Every tab except Google reads the Dropbox keys.
        if (tabLayout.selectedTabPosition == DEFAULT_INDEX) {
            userName = AppPrefs.getStringPrefOrNull("google_backup_name")
            userEmail = AppPrefs.getStringPrefOrNull("google_backup_email")
            profilePhotoUrl = AppPrefs.getStringPrefOrNull("google_profile_photo")
        } else {
            userName = AppPrefs.getStringPrefOrNull("dropbox_backup_name")
            userEmail = AppPrefs.getStringPrefOrNull("dropbox_backup_email")
            profilePhotoUrl = AppPrefs.getStringPrefOrNull("dropbox_profile_photo")
        }

        if (userName == null || TextUtils.isEmpty(userName)) {
            nameContainer.visibility = View.GONE
        } else {
            nameContainer.visibility = View.VISIBLE
            nameView.text = userName
        }
        if (userEmail == null || TextUtils.isEmpty(userEmail)) {
            emailContainer.visibility = View.GONE
        } else {
            emailContainer.visibility = View.VISIBLE
            emailView.text = userEmail
        }
        if (profilePhotoUrl == null || TextUtils.isEmpty(profilePhotoUrl)) {
            imageCard.visibility = View.GONE
        } else {
            imageCard.visibility = View.VISIBLE
            // Puts the progress bar in determinate mode before the image loader drives it for the
            // photo download.
            progressBar.isIndeterminate = false
            val glideImageLoader = GlideImageLoader(profileImage,
                    progressBar, requireActivity(), null, null)
            glideImageLoader.load(profilePhotoUrl, AppRequestOptions.defaultOptions())
        }
        when {
            // A non-null name shows the block even when it is empty and its row is hidden.
            // Example: Dropbox tab, no name, an email, switch off gives GONE; the same with the
            // switch on gives VISIBLE.
            userName != null ->
                userDetailsContainer.visibility = View.VISIBLE
            userEmail != null && enableSwitch.isChecked ->
                userDetailsContainer.visibility = View.VISIBLE
            else ->
                userDetailsContainer.visibility = View.GONE
        }
        // Actions are wired only while the selected provider is enabled; the else branch clears
        // every click handler and shows the disabled drawable.
        if (enableSwitch.isChecked) {
            backupButton.setBackgroundResource(R.drawable.shrink_button)
            backupButton.setOnClickListener(SettingsClickListener(this, 0))
            downloadButton.setBackgroundResource(R.drawable.shrink_button)
            downloadButton.setOnClickListener(app.ui.clicks.ScreenClickListener(this, 7))
            // The local backup archive decides whether the last-backup card and the restore action
            // appear.
            val backupFile = MediaFiles.getMediaFile("media_type_zip", MediaFiles.getBackupFileName())
            if (enableSwitch.isChecked && backupFile != null && backupFile.exists()) {
                backupContainer.visibility = View.VISIBLE
                lastBackupSizeView.text = MediaFiles.formatFileSize(backupFile.length())
                // API 26 and later read the file's creation time through java.nio; older versions
                // use its last-modified time.
                if (Build.VERSION.SDK_INT >= 26) {
                    try {
                        val attributes = Files.readAttributes(backupFile.toPath(), BasicFileAttributes::class.java)
                        lastBackupDateView.visibility = View.VISIBLE
                        lastBackupDateView.text = DateUtils2.formatDate(activity, attributes.creationTime().toMillis())
                    } catch (e: IOException) {
                        e.printStackTrace()
                        lastBackupDateView.visibility = View.GONE
                    }
                } else {
                    lastBackupDateView.visibility = View.VISIBLE
                    lastBackupDateView.text = DateUtils2.formatDate(activity, backupFile.lastModified())
                }
                // The restore listener receives this exact file, so it restores the archive the
                // card describes.
                restoreButton.setOnClickListener(RestoreClickListener(this, backupFile))
            } else {
                backupContainer.visibility = View.GONE
                restoreButton.setOnClickListener(null)
            }
        } else {
            backupButton.setBackgroundResource(R.drawable.disabled_shrink_button)
            backupButton.setOnClickListener(null)
            downloadButton.setBackgroundResource(R.drawable.disabled_shrink_button)
            downloadButton.setOnClickListener(null)
            backupContainer.visibility = View.GONE
            restoreButton.setOnClickListener(null)
        }
    }

    companion object {
        /**
         * Position of the Google tab; the Dropbox tab is position 1.
         */
        private const val DEFAULT_INDEX = 0
    }
}
