/*
 * Shows the signed-in user and the partner side by side, with avatars, mood icons and the time
 * since a stored anniversary, and lets the user change mood, profile and partner picture.
 * onViewCreated reads the partner id and email from AppPrefs, gets the Firebase user and the
 * Firestore "users" collection, and wires click listeners. It then calls bindAnniversary,
 * loadMyProfile and loadPartnerProfile, which read User records from DataStore by email and show
 * locally stored image files through Glide, or else a GlideImageLoader with a progress bar, or
 * else built-in avatars. EventBus events, received from onAttach until onDetach, run those loaders
 * again. A picked mood is written to the user's Firestore document, and a chosen partner picture
 * is kept as a local path under "partnerDP".
 */
package app.chat

import app.delete.PartnerLoader
import app.delete.SessionUtils
import app.adapters.IconSpinnerAdapter
import app.adapters.MediaHelpers
import app.adapters.MoodAdapter
import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import callbacks.MainCallback
import callbacks.MoodSelectionListener
import callbacks.PartnerCallback
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.alravio.withu.R
import com.alravio.withu.application.WITHU
import com.alravio.withu.helper.CircularProgressBar
import com.alravio.withu.model.Content
import com.alravio.withu.model.EventIntent
import com.alravio.withu.model.User
import com.alravio.withu.modules.customviews.CustomTextView
import com.alravio.withu.modules.customviews.TurnLayoutManager
import com.alravio.withu.modules.glide.GlideImageLoader
import com.alravio.withu.ui.activities.MainActivity
import com.alravio.withu.ui.activities.ProfileActivity
import com.alravio.withu.ui.activities.UploadMediaActivity
import app.emoticon.CoupleHelper
import app.emoticon.MediaFiles
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.permissions.PermissionCallback
import app.permissions.PermissionRequest
import app.ui.AppPrefs
import app.ui.listeners.AnniversaryDateListener
import app.store.DataStore
import helpers.IdGenerator
import java.io.File
import java.text.DateFormat
import java.util.Calendar

/**
 * Displays the user details and relationship information.
 *
 *
 * provides options for user to update their details and connect with their partner
 */
class HomeFragment : Fragment(), View.OnClickListener, MoodSelectionListener, PartnerCallback {
    /**
     * The signed-in user's record, looked up in DataStore by the Firebase account email; it is
     * null when no record matches, and the default avatar is shown instead.
     */
    @JvmField var myUser: User? = null
    /**
     * Set by loadPartnerProfile from partnerEmail; showDefaultPartnerAvatar and openProfile read
     * it, so it can hold the previous lookup until that method runs again.
     */
    var partnerUser: User? = null
    var mediaPicker: IconSpinnerAdapter? = null
    var moodIcons: Array<Int>? = null
    var moodLabels: Array<String>? = null
    @JvmField var userRepository: DataStore? = null
    @JvmField var currentUser: FirebaseUser? = null
    var slideUpAnim: Animation? = null
    var slideDownAnim: Animation? = null
    /**
     * Created in onViewCreated and handed this fragment as its PartnerCallback; onDetach removes
     * and clears its registration.
     */
    var partnerSyncHelper: PartnerLoader? = null
    /**
     * Read once from AppPrefs in onViewCreated; handleEvents compares download_complete keys
     * against it.
     */
    var partnerUserId: String? = null
    /**
     * Read once from AppPrefs in onViewCreated; it picks which DataStore record is the partner,
     * and a blank value makes loadPartnerProfile show the default partner avatar.
     */
    var partnerEmail: String? = null
    /**
     * The date when the view was created, with the month zero-based as Calendar returns it, which
     * is what DatePickerDialog expects; it is the picker's starting date in bindAnniversary.
     */
    var currentYear = 0
    var currentMonth = 0
    var currentDay = 0
    @JvmField var calendar: Calendar? = null
    /**
     * Documents are keyed by Firebase uid, as the mood update in onMoodSelected shows.
     */
    @JvmField var usersCollection: CollectionReference? = null
    var moodAdapter: MoodAdapter? = null
    // The partner-picture chooser (camera / gallery / remove) built by PermissionCallback.
    @JvmField var optionIcons: Array<Int>? = null
    @JvmField var optionTitles: Array<String>? = null
    @JvmField var optionsAdapter: IconSpinnerAdapter? = null
    /**
     * Maps view ids to views found by findCachedView; onDestroyView clears it so views of a
     * destroyed hierarchy are not handed out after the view is recreated.
     */
    private val viewCache = HashMap<Int, View>()

    /** A view of this fragment's layout, looked up once; null before the view exists. */
    fun <T : View> findCachedView(id: Int): T? {
        val root = view ?: return null
        // The cast to T is unchecked, so asking for the wrong view type fails only where the
        // caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(id) { root.findViewById(id) } as T?
    }

    /** Shows the partner picture again after the local one was set or removed. */
    fun refreshPartnerPhoto() {
        // Rereads the partner from DataStore; when no partner image applies,
        // showDefaultPartnerAvatar picks up the "partnerDP" file.
        loadPartnerProfile()
    }
    /**
     * Three request codes are handled: 233 carries a SELECTED_PHOTOS list, 105 is the return from
     * ProfileActivity started in openProfile, and 116 is the return from UploadMediaActivity
     * started below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            233 -> if (resultCode == Activity.RESULT_OK) {
                if (intent != null && intent.getStringArrayListExtra("SELECTED_PHOTOS") != null) {
                    val mediaPaths = ArrayList<String?>(intent.getStringArrayListExtra("SELECTED_PHOTOS"))
                    try {
                        // Only the first selected path is used; an empty list throws here and the
                        // catch below swallows it, so nothing happens.
                        val imagePath = mediaPaths[0]
                        if (MediaFiles.isValidString(imagePath)) {
                            val paths = ArrayList<String?>()
                            paths.add(imagePath)
                            val intent1 = Intent(
                                activity,
                                UploadMediaActivity::class.java
                            )
                            intent1.putStringArrayListExtra(
                                "media_list",
                                paths
                            )
                            // Request code 116 routes the upload screen's result back into the 116
                            // branch of this method.
                            startActivityForResult(intent1, 116)
                        } else {
                            Toast.makeText(
                                activity,
                                getString(R.string.no_files_found),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Only a successful return that carries a data intent reloads the user's own profile.
            105 -> if (resultCode == Activity.RESULT_OK && intent != null) {
                loadMyProfile()
            }
            116 -> if (resultCode == Activity.RESULT_OK) {
                if (intent != null && intent.getParcelableArrayListExtra<Content>(
                        "media_list"
                    ) != null
                ) {
                    val mediaPaths = ArrayList<Content?>(
                        intent.getParcelableArrayListExtra<Content>(
                            "media_list"
                        )
                    )
                    // Every Content in the returned list is checked; only valid paths whose media
                    // type is 1 and whose file exists are kept, each overwriting "partnerDP", so
                    // with several the last existing file wins.
                    if (!mediaPaths.isEmpty()) {
                        for (content in mediaPaths) {
                            if (content != null && MediaFiles.isValidString(content.content)) {
                                val filePath = content.content
                                if (MediaFiles.isValidString(filePath) && MediaFiles.getMediaTypeFromUrl(filePath) == 1) {
                                    val file = File(filePath)
                                    if (file.exists()) {
                                        // Storing the absolute path makes showDefaultPartnerAvatar
                                        // load this file ahead of the built-in avatars, then and
                                        // on every later call.
                                        AppPrefs.putStringPref("partnerDP", file.absolutePath)
                                        showDefaultPartnerAvatar()
                                    } else {
                                        // The snackbar is anchored to the main_content view inside
                                        // this fragment's layout, so requireView must still be
                                        // valid here.
                                        Snackbar.make(
                                            requireView().findViewById<CoordinatorLayout>(R.id.main_content),
                                            getString(R.string.no_files_found),
                                            Snackbar.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here and unregistering in onDetach means events can arrive while the view is
        // destroyed, which is why handleEvents checks for a view first.
        EventBus.getDefault().register(this)
    }

    /**
     * Sets the pointer icon and the tv_my_mood text through IdGenerator, then clicks the pointer
     * so onClick closes the open mood list with the slide-down animation.
     */
    override fun onMoodSelected(view: View, position: Int) {
        val pointerImageView = requireView().findViewById<AppCompatImageView>(R.id.pointer_image)
        pointerImageView.setImageResource(
            IdGenerator.getMoodIconImage(
                requireActivity(), position,
                requireView().findViewById<CustomTextView>(R.id.tv_my_mood), true
            )
        )
        pointerImageView.performClick()

        // Writes the mood position into "_mood" on the user's document; MoodUpdateListener gets
        // this fragment and the position once the write succeeds. Both non-null assertions need
        // onViewCreated to have run with a signed-in user.
        usersCollection!!.document(currentUser!!.getUid())
            .update("_mood", position)
            .addOnSuccessListener(MoodUpdateListener(this, position))
    }

    /**
     * Read only in openProfile, when no Firebase user exists, where it is cast to MainActivity and
     * so must be one.
     */
    var mainCallback: MainCallback? = null


    /**
     * A successful partner load from PartnerLoader redraws the partner side from DataStore.
     */
    override fun onSuccess() {
        loadPartnerProfile()
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so the handler runs after the posting call
     * returns even when posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun handleEvents(eventIntent: EventIntent) {
        // requireView calls below would throw without a view, so events that arrive between
        // onDestroyView and onDetach are dropped.
        if (view == null) return
        val intent = eventIntent.messageIntent
        if (intent != null && intent.action != null) {
            // Actions are compared ignoring case. A user event with is_partner_update set first
            // asks PartnerLoader for the partner, then both sides are redrawn from DataStore.
            if (intent.action.equals("com.example.withu.user", true)) {
                if (activity != null && !requireActivity().isFinishing) {
                    if (intent.getBooleanExtra("is_partner_update", false)) {
                        partnerSyncHelper!!.loadPartner(this)
                    }
                    loadMyProfile()
                    loadPartnerProfile()
                }
            }

            // The key picks one side: equal to the own uid reloads the user, equal to
            // partnerUserId reloads the partner, and any other key is ignored, as it is when
            // partnerUserId is null.
            if (intent.action.equals("com.example.withu.download_complete", true)) {
                val notifyKey = eventIntent.messageIntent.getStringExtra("key")
                if (notifyKey != null) {
                    if (activity != null && !requireActivity().isFinishing) {
                        if (notifyKey.equals(currentUser!!.uid, true)) {
                            loadMyProfile()
                        } else if (notifyKey.equals(partnerUserId, true)) {
                            loadPartnerProfile()
                        }
                    }
                }
            }
        }
    }

    /**
     * Both the own picture and own card open the own profile, and the partner card opens the
     * partner's profile.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.user_profile_image_me, R.id.me_card_container -> openProfile(true)
            R.id.you_card_container -> openProfile(false)
            // The partner picture asks for storage and camera permissions and hands the result to
            // app.chat.PermissionCallback, a different class from the imported
            // app.permissions.PermissionCallback used in openProfile.
            R.id.user_profile_image_you -> PermissionRequest(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe { granted -> app.chat.PermissionCallback(this, 0).accept(granted) }
            // The pointer toggles the mood list: a visible list slides down and is hidden, a
            // hidden one is shown and slides up.
            R.id.pointer_image -> {
                if (requireActivity().isFinishing) {
                    return
                }
                if (requireView().findViewById<View>(R.id.mood_recycler) != null) {
                    if (requireView().findViewById<RecyclerView>(R.id.mood_recycler).visibility
                        == View.VISIBLE
                    ) {
                        requireView().findViewById<RecyclerView>(R.id.mood_recycler).startAnimation(slideDownAnim)
                        // Setting the listener after startAnimation still works because the end
                        // comes later; the list becomes GONE only after the slide, so the motion
                        // stays visible. The listener replaces any earlier one on the shared
                        // slideDownAnim.
                        slideDownAnim!!.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {
                            }

                            override fun onAnimationEnd(animation: Animation) {
                                requireView().findViewById<RecyclerView>(R.id.mood_recycler).visibility = View.GONE
                            }

                            override fun onAnimationRepeat(animation: Animation) {
                            }
                        })
                    } else {
                        if (requireView().findViewById<View>(R.id.mood_recycler) != null) {
                            // The list is made visible before the slide-up starts, so the
                            // animation is drawn.
                            requireView().findViewById<RecyclerView>(R.id.mood_recycler).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.mood_recycler).startAnimation(slideUpAnim)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onDestroyView() {
        viewCache.clear()
        super.onDestroyView()
    }

    /**
     * The partner loader's registration is removed and cleared before leaving EventBus, so neither
     * keeps calling into a detached fragment.
     */
    override fun onDetach() {
        if (partnerSyncHelper != null) {
            if (partnerSyncHelper!!.registration != null) {
                partnerSyncHelper!!.registration!!.remove()
                partnerSyncHelper!!.registration = null
            }
        }
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }

    /**
     * On pause an open mood list is hidden at once, GONE set right after the slide-down starts, so
     * the fragment returns with the list closed.
     */
    override fun onPause() {
        if (!requireActivity().isFinishing) {
            if (requireView().findViewById<View>(R.id.mood_recycler) != null) {
                if (requireView().findViewById<RecyclerView>(R.id.mood_recycler).visibility
                    == View.VISIBLE
                ) {
                    requireView().findViewById<RecyclerView>(R.id.mood_recycler).startAnimation(slideDownAnim)
                    requireView().findViewById<RecyclerView>(R.id.mood_recycler).visibility = View.GONE
                }
            }
        }
        super.onPause()
    }

    /**
     * Both callbacks leave the screen as it is.
     */
    override fun onNoInternet() {
    }

    override fun onFailure() {
    }

    /**
     * Fields used by the loaders are set before they run. Without a Firebase user only default
     * avatars are drawn, and currentUser and myUser may stay null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity != null && !requireActivity().isFinishing) {
            userRepository = DataStore.getInstance()
            partnerUserId = AppPrefs.getStringPrefOrNull("partner_USER_ID")
            partnerEmail = AppPrefs.getStringPrefOrNull("partnerEmail")
            currentUser = FirebaseAuth.getInstance().getCurrentUser()
            usersCollection = FirebaseFirestore.getInstance().collection("users")
            slideUpAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_up)
            slideDownAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_down)
            requireView().findViewById<AppCompatImageView>(R.id.user_profile_image_me)
                .setOnClickListener(this)
            requireView().findViewById<AppCompatImageView>(R.id.user_profile_image_you)
                .setOnClickListener(this)
            requireView().findViewById<CardView>(R.id.me_card_container).setOnClickListener(this)
            requireView().findViewById<CardView>(R.id.you_card_container).setOnClickListener(this)
            requireView().findViewById<AppCompatImageView>(R.id.pointer_image).setOnClickListener(this)
            val now = Calendar.getInstance()
            currentYear = now.get(Calendar.YEAR)
            currentMonth = now.get(Calendar.MONTH)
            currentDay = now.get(Calendar.DAY_OF_MONTH)
            partnerSyncHelper = PartnerLoader()
            // With a Firebase user, myUser is read first because bindAnniversary uses it before
            // loadMyProfile reads it again.
            if (CoupleHelper.hasFirebaseUser()) {
                myUser = userRepository!!.getUserByEmail(currentUser!!.getEmail())
                bindAnniversary()
                loadMyProfile()
                loadPartnerProfile()
            } else {
                showDefaultMyAvatar()
                showDefaultPartnerAvatar()
            }
        }
    }

    /**
     * getAnnidate is passed to Joda DateTime as epoch milliseconds; values of 1 or less mean no
     * anniversary. With a date, the span to now is split into years, months and days; without one,
     * the counts reset to zero and a date input is shown.
     */
    fun bindAnniversary() {
        if (myUser != null) {
            if (myUser!!.getAnnidate() > 1) {
                val annidateLayout = requireView().findViewById<LinearLayoutCompat>(R.id.ll_mood_view)
                annidateLayout.setVisibility(
                    View.VISIBLE
                )
                val currentInstant = org.joda.time.DateTime(System.currentTimeMillis())
                val annidateInstant = org.joda.time.DateTime(
                    myUser!!.getAnnidate()
                )
                // The yearMonthDay type has no weeks field, so leftover days stay in days, e.g. 17
                // days rather than 2 weeks and 3 days.
                val duration = org.joda.time.Period(annidateInstant, currentInstant, org.joda.time.PeriodType.yearMonthDay())
                val yearCount = duration.years
                // Plural labels are used only for counts above 1, so 0 and 1 both get the
                // singular; a span of 2 years, 1 month and 0 days reads years, month, day.
                if (yearCount > 1) {
                    requireView().findViewById<CustomTextView>(R.id.tv_years_title)
                        .setText(getString(R.string.years))
                } else {
                    requireView().findViewById<CustomTextView>(R.id.tv_years_title)
                        .setText(getString(R.string.year))
                }
                val monthCount = duration.months
                if (monthCount > 1) {
                    requireView().findViewById<CustomTextView>(R.id.tv_months_title)
                        .setText(getString(R.string.months))
                } else {
                    requireView().findViewById<CustomTextView>(R.id.tv_months_title)
                        .setText(getString(R.string.month))
                }
                val dayCount = duration.days
                if (dayCount > 1) {
                    requireView().findViewById<CustomTextView>(R.id.tv_days_title)
                        .setText(getString(R.string.days))
                } else {
                    requireView().findViewById<CustomTextView>(R.id.tv_days_title)
                        .setText(getString(R.string.day))
                }
                requireView().findViewById<CustomTextView>(R.id.tv_count_years)
                    .setText(yearCount.toString())
                requireView().findViewById<CustomTextView>(R.id.tv_count_months)
                    .setText(monthCount.toString())
                requireView().findViewById<CustomTextView>(R.id.tv_count_days)
                    .setText(dayCount.toString())
                requireView().findViewById<CustomTextView>(R.id.tv_count_years)
                    .setText(duration.years.toString())
                requireView().findViewById<CustomTextView>(R.id.tv_count_months)
                    .setText(duration.months.toString())
                requireView().findViewById<CustomTextView>(R.id.tv_count_days)
                    .setText(duration.days.toString())
                // With a date stored, the counter block is shown and the date input hidden; the
                // else branch reverses both.
                requireView().findViewById<LinearLayoutCompat>(R.id.days_container).setVisibility(View.VISIBLE)
                requireView().findViewById<LinearLayoutCompat>(R.id.date_input_container).setVisibility(View.GONE)
            } else {
                requireView().findViewById<LinearLayoutCompat>(R.id.ll_mood_view).setVisibility(View.GONE)
                requireView().findViewById<CustomTextView>(R.id.tv_years_title)
                    .setText(getString(R.string.year))
                requireView().findViewById<CustomTextView>(R.id.tv_months_title)
                    .setText(getString(R.string.month))
                requireView().findViewById<CustomTextView>(R.id.tv_days_title)
                    .setText(getString(R.string.day))
                requireView().findViewById<CustomTextView>(R.id.tv_count_years).setText("0")
                requireView().findViewById<CustomTextView>(R.id.tv_count_months).setText("0")
                requireView().findViewById<CustomTextView>(R.id.tv_count_days).setText("0")
                requireView().findViewById<LinearLayoutCompat>(R.id.days_container).setVisibility(View.GONE)
                requireView().findViewById<LinearLayoutCompat>(R.id.date_input_container).setVisibility(View.VISIBLE)
                val anniversaryDateText = requireView().findViewById<CustomTextView>(R.id.tv_anni_date_input)
                val c = Calendar.getInstance()
                // The input shows today's date in the default locale's MEDIUM format until a date
                // is picked.
                anniversaryDateText.setText(
                    DateFormat.getDateInstance(DateFormat.MEDIUM).format(c.time)
                )
                // With no anniversary stored, tapping today's date opens a date picker up to now.
                anniversaryDateText.setOnClickListener {
                    val datePicker = DatePickerDialog(requireActivity(), AnniversaryDateListener(this, 1), currentYear, currentMonth, currentDay)
                    // The upper limit is one second before the current time, which keeps every
                    // future day out of reach.
                    datePicker.datePicker.maxDate = System.currentTimeMillis() - 1000
                    datePicker.show()
                }
            }
        }
    }

    /**
     * Rereads the own record, then draws picture, day count, mood icon and mood list. A valid
     * image URL is mapped to a local file name; an existing file is shown through Glide with
     * MeAvatarListener, a missing one through loadMyImageFallback. When no file name can be
     * derived, the picture is left as it is.
     */
    fun loadMyProfile() {
        if (activity == null || requireActivity().isFinishing) {
            Toast.makeText(
                requireActivity(),
                getString(R.string.permission_request_denied),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        myUser = userRepository!!.getUserByEmail(currentUser!!.getEmail())
        if (myUser != null) {
            if (MediaFiles.isValidString(myUser!!.getImageUrl())) {
                val content = Content()
                content.content = myUser!!.getImageUrl()
                content.cType = 1
                val fileName = MediaFiles.getStorageFileName(content.content)
                if (fileName != null) {
                    val file = MediaFiles.getMediaFile("media_type_image", fileName)
                    if (file != null && file.exists()) {
                        val current = requireView().findViewById<AppCompatImageView>(R.id.user_profile_image_me)
                        val context = current.context
                        IdGenerator.glideWith(context)
                            .load(file.absolutePath)
                            .listener(MeAvatarListener(file, this, content))
                            .into(current)
                        // The picture comes from a local file, so the progress bar is hidden.
                        requireView().findViewById<CircularProgressBar>(R.id.progress_download_user_me).visibility =
                            View.GONE
                    } else {
                        loadMyImageFallback(content)
                    }
                }
            } else {
                showDefaultMyAvatar()
            }
            // Unlike bindAnniversary, this shows the whole span in days: an anniversary 400 days
            // and a few hours ago shows 400, since daysBetween counts only whole days.
            if (myUser!!.getAnnidate() > 1) {
                val currentInstant = org.joda.time.DateTime(System.currentTimeMillis())
                val annidateInstant = org.joda.time.DateTime(
                    myUser!!.getAnnidate()
                )
                requireView().findViewById<CustomTextView>(R.id.tv_days_count)
                    .setText(
                        org.joda.time.Days
                            .daysBetween(annidateInstant, currentInstant)
                            .days.toString()
                    )
            } else {
                requireView().findViewById<CustomTextView>(R.id.tv_days_count).setText("0")
            }
            // The mood icon follows the stored mood state, with true as the last argument; the
            // partner side passes false.
            val pointerImageView = requireView().findViewById<AppCompatImageView>(R.id.pointer_image)
            pointerImageView.setImageResource(
                IdGenerator.getMoodIconImage(
                    requireActivity(),
                    myUser!!.getMoodState(),
                    requireView().findViewById<CustomTextView>(R.id.tv_my_mood),
                    true
                )
            )
            // Screens taller than 1500 pixels get 600 and 300 for the layout manager, others 400
            // and 200; a display 1920 pixels tall gets 600 and 300, one 1280 pixels tall gets 400
            // and 200.
            val metrics = WITHU.getInstance().getResources().displayMetrics
            val deviceHeight = metrics.heightPixels

            if (activity != null && !requireActivity().isFinishing) {
                // A new adapter and layout manager are built each time this method runs, e.g.
                // after every user event.
                moodAdapter = MoodAdapter(activity, this)
                val manager = TurnLayoutManager(
                    activity,
                    Gravity.END,
                    0,
                    if (deviceHeight > 1500) 600 else 400,
                    if (deviceHeight > 1500) 300 else 200,
                    true
                )
                requireView().findViewById<RecyclerView>(R.id.mood_recycler).setLayoutManager(
                    manager
                )
                requireView().findViewById<RecyclerView>(R.id.mood_recycler)
                    .setAdapter(moodAdapter)
                requireView().findViewById<RecyclerView>(R.id.mood_recycler)
                    .setNestedScrollingEnabled(false)
            }
        } else {
            showDefaultMyAvatar()
        }
    }

    /**
     * Returns silently when the fragment is not attached. With no connection or no valid partner
     * email, only the default partner avatar is drawn. Otherwise the partner record is read from
     * DataStore and its picture, first name and mood are shown.
     */
    fun loadPartnerProfile() {
        if (activity == null || requireActivity().isFinishing || !isAdded()) {
            return
        }
        if (!CoupleHelper.isConnected() || !MediaFiles.isValidString(partnerEmail)) {
            showDefaultPartnerAvatar()
            return
        }

        // Load partner details
        if (AppPrefs.getBooleanPref("_is_partner_profile_update_required")) {
            // The DataStore read below runs whether or not this reload was requested; onSuccess
            // calls this method again when the loader reports success.
            partnerSyncHelper!!.loadPartner(this)
        }
        partnerUser = userRepository!!.getUserByEmail(partnerEmail)
        if (partnerUser != null) {
            if (MediaFiles.isValidString(partnerUser!!.getImageUrl())) {
                if (partnerUser!!.getImageUrl() != null) {
                    val content = Content()
                    content.content = partnerUser!!.getImageUrl()
                    content.cType = 5
                    val fileName = MediaFiles.getStorageFileName(content.content)
                    if (fileName != null) {
                        val file = MediaFiles.getMediaFile("media_type_image", fileName)
                        if (file != null && file.exists()) {
                            val current = requireView().findViewById<AppCompatImageView>(R.id.user_profile_image_you)
                            val context = current.context
                            IdGenerator.glideWith(context)
                                .load(file.absolutePath)
                                .listener(YouAvatarListener(file, this, content))
                                .into(current)
                            requireView().findViewById<CircularProgressBar>(R.id.progress_download_user_you).visibility =
                                View.GONE
                        } else {
                            // A partner image with no local file is loaded through
                            // GlideImageLoader, which drives the partner progress bar.
                            loadPartnerImageFallback(content)
                        }
                    }
                } else {
                    showDefaultPartnerAvatar()
                }
            } else {
                showDefaultPartnerAvatar()
            }
            if (MediaFiles.isValidString(partnerUser!!.getLoveName())) {
                val str: CharSequence = partnerUser!!.getLoveName()
                val words = str.split("\\s".toRegex())
                // Only the first word of the partner's name is shown as the title
                val firstWord: String? = words[0]
                // A name that starts with whitespace splits into an empty first word, e.g. "
                // Sunny" gives "" and "Sunny", so the generic your_partner text is shown.
                if (firstWord != null && firstWord.length > 0) {
                    requireView().findViewById<CustomTextView>(R.id.tv_partner_mood)
                        .setText(firstWord)
                } else {
                    requireView().findViewById<CustomTextView>(R.id.tv_partner_mood)
                        .setText(getString(R.string.your_partner))
                }
                // The partner mood icon is set only inside the valid-name branch; a partner
                // without a name keeps whatever icon mood_img already shows.
                requireView().findViewById<AppCompatImageView>(R.id.mood_img)
                    .setImageResource(
                        IdGenerator.getMoodIconImage(
                            requireActivity(), partnerUser!!.getMoodState(),
                            requireView().findViewById<CustomTextView>(R.id.tv_partner_mood), false
                        )
                    )
            }
        } else {
            showDefaultPartnerAvatar()
        }
    }

    /**
     * Called when the own image file is missing locally, and by MeAvatarListener after a bad file
     * was deleted. The progress bar is made determinate and a GlideImageLoader loads
     * content.content with options built from incognito_icon.
     */
    fun loadMyImageFallback(content: Content?) {
        val ivProfile = requireView().findViewById<AppCompatImageView>(R.id.user_profile_image_me)
        val context = ivProfile.context
        val fileProgressBar: CircularProgressBar = requireView().findViewById(R.id.progress_download_user_me)
        fileProgressBar.setIndeterminate(false)
        val glideImageLoader = if (content != null) GlideImageLoader(
            ivProfile,
            fileProgressBar,
            content,
            context,
            null,
            null
        ) else GlideImageLoader(
            ivProfile, fileProgressBar,
            context, null, null
        )
        glideImageLoader.load(
            content!!.content,
            MediaHelpers.createBuilder(
                R.drawable.incognito_icon
            ) as com.bumptech.glide.request.RequestOptions
        )
    }

    /**
     * Same as loadMyImageFallback, but for the partner image view and progress bar; called from
     * loadPartnerProfile and YouAvatarListener.
     */
    fun loadPartnerImageFallback(content: Content?) {
        val ivProfile = requireView().findViewById<AppCompatImageView>(R.id.user_profile_image_you)
        val context = ivProfile.context
        val fileProgressBar: CircularProgressBar = requireView().findViewById(R.id.progress_download_user_you)
        fileProgressBar.setIndeterminate(false)
        val glideImageLoader = if (content != null) GlideImageLoader(
            ivProfile,
            fileProgressBar,
            content,
            context,
            null,
            null
        ) else GlideImageLoader(
            ivProfile, fileProgressBar,
            context, null, null
        )
        glideImageLoader.load(
            content!!.content,
            MediaHelpers.createBuilder(
                R.drawable.incognito_icon
            ) as com.bumptech.glide.request.RequestOptions
        )
    }

    /**
     * The angel is shown without a Firebase user or a loaded record; otherwise avatar_boy,
     * switched to avatar_girl when the gender is "Female" in any letter case.
     */
    fun showDefaultMyAvatar() {
        var resId = R.drawable.angel
        val user = myUser
        if (CoupleHelper.hasFirebaseUser() && user != null) {
            resId = R.drawable.avatar_boy
            if (user.getGender() != null) {
                if (user.getGender().equals("Female", true)) {
                    resId = R.drawable.avatar_girl
                }
            }
        }
        val ivProfile = requireView().findViewById<AppCompatImageView>(R.id.user_profile_image_me)
        IdGenerator.glideWith(ivProfile.context)
            .load(resId)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(ivProfile)
    }

    /**
     * A stored "partnerDP" path whose file exists wins over everything else; otherwise a built-in
     * avatar is chosen as in showDefaultMyAvatar, but it depends on CoupleHelper.isConnected and
     * partnerUser.
     */
    fun showDefaultPartnerAvatar() {
        var dpFile = File("")
        val partnerDP = AppPrefs.getStringPrefOrNull("partnerDP")
        if (MediaFiles.isValidString(partnerDP)) {
            dpFile = File(partnerDP)
        }
        if (dpFile.exists()) {
            val current = requireView().findViewById<AppCompatImageView>(R.id.user_profile_image_you)
            val context = current.context
            val requestBuilder = IdGenerator.glideWith(context)
                .asDrawable()
                .load(dpFile)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
            requestBuilder.into(current)
        } else {
            var resId = R.drawable.angel
            val partnerUser = partnerUser
            if (CoupleHelper.isConnected() && partnerUser != null) {
                resId = R.drawable.avatar_boy
                if (partnerUser.getGender() != null) {
                    if (partnerUser.getGender().equals("Female", true)) {
                        resId = R.drawable.avatar_girl
                    }
                }
            }
            val ivProfile = requireView().findViewById<AppCompatImageView>(R.id.user_profile_image_you)
            IdGenerator.glideWith(ivProfile.context)
                .load(resId)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(ivProfile)
        }
    }

    /**
     * Handle action edit profile,
     *
     *
     * @param isMyProfileAction user intended to open is my profile or partner profile
     */
    fun openProfile(isMyProfileAction: Boolean) {
        // Without a Firebase user, the branch at the bottom signs out through SessionUtils and
        // redirects to login, using the MainActivity behind mainCallback; with none, nothing
        // happens.
        if (CoupleHelper.hasFirebaseUser()) {
            val isConnectionRequired = !isMyProfileAction && !CoupleHelper.isConnected()
            // For a partner who is not connected, storage and camera permissions are requested and
            // the method returns without opening a profile; only a permanent denial shows a toast.
            if (isConnectionRequired) {
                PermissionRequest(this)
                    .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                    .withCallback(object : PermissionCallback() {
                        override fun onAllRequiredPermissionsGranted() {
                        }

                        override fun onSomeRequiredPermissionsDenied(deniedPermissions: MutableList<String?>?) {
                        }

                        override fun onPermissionPermanentlyDenied(deniedPermissions: MutableList<String?>?) {
                            Toast.makeText(
                                activity,
                                getString(R.string.permission_request_denied),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    })
                return
            }
            val intent = Intent(requireActivity(), ProfileActivity::class.java)
            var uId: String? = ""
            // The own uid comes from the Firebase user, else from myUser when valid, else is
            // empty; the partner uid comes from partnerUser, else from the stored
            // "partner_USER_ID", which may be null.
            if (isMyProfileAction) {
                if (currentUser != null && currentUser!!.getUid() != null) {
                    uId = currentUser!!.getUid()
                } else {
                    uId =
                        if (myUser != null && MediaFiles.isValidString(myUser!!.getUid())) myUser!!.getUid() else ""
                }
            } else {
                uId =
                    if (partnerUser != null && partnerUser!!.getUid() != null) partnerUser!!.getUid() else AppPrefs.getStringPrefOrNull(
                        "partner_USER_ID"
                    )
            }
            intent.putExtra("uid", uId)
            // Request code 105 makes onActivityResult reload the own profile when ProfileActivity
            // returns RESULT_OK with data.
            startActivityForResult(intent, 105)
        } else {
            if (mainCallback != null) {
                val mainActivity = mainCallback as MainActivity
                SessionUtils.signOutAll(mainActivity.context)
                SessionUtils.redirectToLogin(mainActivity.context)
            }
        }
    }

    // Deletes the cached image of the user and loads it again when it cannot be shown.
    class MeAvatarListener(
        file: File,
        fragment: HomeFragment,
        content: Content
    ) : RequestListener<Drawable> {
        val file: File
        val content: Content
        val fragment: HomeFragment

        init {
            this.file = file
            this.fragment = fragment
            this.content = content
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide put the loaded drawable into the target as usual.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // The cached file is deleted so the next loadMyProfile does not pick it up again. The
            // fallback is posted to the view's queue and runs only if the view still exists then.
            MediaFiles.deleteRecursively(file)
            fragment.view?.post { if (fragment.view != null) fragment.loadMyImageFallback(content) }
            // Returning false leaves Glide's own failure handling on the target in place; the
            // posted fallback replaces the image afterwards.
            return false
        }
    }

    // Deletes the cached image of the partner and loads it again when it cannot be shown.
    class YouAvatarListener(
        file: File,
        fragment: HomeFragment,
        content: Content
    ) : RequestListener<Drawable> {
        val file: File
        val content: Content
        val fragment: HomeFragment

        init {
            this.file = file
            this.fragment = fragment
            this.content = content
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // The partner's file is deleted and loadPartnerImageFallback posted, checking the view
            // at run time as in MeAvatarListener.
            MediaFiles.deleteRecursively(file)
            fragment.view?.post { if (fragment.view != null) fragment.loadPartnerImageFallback(content) }
            return false
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
