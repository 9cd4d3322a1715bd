/*
 * Shows a warning screen before a disconnect and account delete, with texts naming the user and
 * their partner. onCreate binds the views, reads the couple room key and the partner email from
 * AppPrefs, and turns emails into display names through the DataStore singleton. If there is no
 * current user with a valid email, it shows a toast and leaves through onBackPressed.
 * ScreenClickListener and ClickListener, both built with code 4, handle clicks on the back and
 * access buttons. saveCoupleRoomKey writes the stored key to the current user's document in
 * deleteAccountCollection and reports the outcome to the caption listeners.
 */
package com.alravio.withu.ui.activities

import android.os.Bundle
import android.os.Handler
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import handlers.CaptionFailureListener
import handlers.CaptionSuccessListener
import app.emoticon.MediaFiles
import app.store.DataStore
import app.ui.AppPrefs
import app.ui.clicks.ClickListener
import helpers.IdGenerator
import app.ui.clicks.ScreenClickListener
import com.alravio.withu.R
import com.alravio.withu.modules.customviews.CustomTextView

class DisconnectActivity : BaseActivity() {

    lateinit var infoTitleOne: CustomTextView
    lateinit var infoTitleTwo: CustomTextView
    lateinit var infoDescOne: CustomTextView
    lateinit var infoDescTwo: CustomTextView
    lateinit var infoDescThree: CustomTextView
    lateinit var headerTitle: CustomTextView
    lateinit var backButton: AppCompatImageView
    var youLabel: String? = null
    @JvmField var yourPartnerLabel: String? = null
    var coupleRoomKey: String? = null
    lateinit var dataStore: DataStore
    lateinit var accessButton: FrameLayout
    lateinit var accessText: CustomTextView
    lateinit var progressBar: ProgressBar
    lateinit var handler: Handler
    lateinit var warningText: CustomTextView
    @JvmField val activity: AppCompatActivity = this

    /**
     * Both this override and the no-user path in onCreate pass through IdGenerator.onLeave before
     * the screen closes.
     */
    override fun onBackPressed() {
        IdGenerator.onLeave(activity)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disconnect)
        
        warningText = findViewById(R.id.tv_warning)
        infoTitleOne = findViewById(R.id.tv_01)
        infoTitleTwo = findViewById(R.id.tv_02)
        infoDescOne = findViewById(R.id.tv_desc_01)
        infoDescTwo = findViewById(R.id.tv_desc_02)
        infoDescThree = findViewById(R.id.tv_desc_03)
        val mainScroll: NestedScrollView = findViewById(R.id.scrollView)

        backButton = findViewById(R.id.back_button)
        headerTitle = findViewById(R.id.header_title)

        accessButton = findViewById(R.id.access_button)
        accessText = findViewById(R.id.access_text)
        progressBar = findViewById(R.id.progress_bar)
        
        dataStore = DataStore.getInstance()!!
        
        // The key is kept in a field because saveCoupleRoomKey writes it out later, and it may be
        // null.
        coupleRoomKey = AppPrefs.getStringPrefOrNull("coupleRoomKey")
        AppPrefs.getIntPref("myPosition")
        // These defaults stay in place when a name can't be resolved; youLabel is replaced
        // whenever the user's email is valid.
        youLabel = getString(R.string.you)
        yourPartnerLabel = getString(R.string.your_partner)
        val partnerEmail = AppPrefs.getStringPrefOrNull("partnerEmail")

        currentUser?.let { user ->
            if (MediaFiles.isValidString(user.email)) {
                youLabel = dataStore.getDisplayName(currentUser!!.email)
                // With no stored partner email, the partner label stays the generic string; for
                // example, a user whose display name is "Sam" sees the first description formatted
                // with "Sam" and R.string.your_partner.
                if (partnerEmail != null) {
                    yourPartnerLabel = dataStore.getDisplayName(partnerEmail)
                }
                warningText.text = getString(R.string.please_read_before_disconnecting_deleting_with_your_partner)
                infoTitleOne.text = getString(R.string.disconnect_info_01)
                infoTitleTwo.text = getString(R.string.disconnect_delete_info_02)
                infoDescOne.text = getString(R.string.disconnect_del_desc_01, youLabel, yourPartnerLabel)
                infoDescTwo.text = getString(R.string.disconnect_del_desc_02)
                infoDescThree.text = getString(R.string.disconnect_del_desc_03)
                accessText.text = getString(R.string.disconnect_partner_and_delete_account)
                headerTitle.text = getString(R.string.disconnect_partner_and_delete_account)
                backButton.setOnClickListener(ScreenClickListener(this, 4))
                accessButton.setOnClickListener(ClickListener(this, 4))
                // Returning here skips the toast and exit below, which run only when currentUser
                // is null or its email fails MediaFiles.isValidString.
                return
            }
        }
        Toast.makeText(activity, getString(R.string.no_user_found), Toast.LENGTH_LONG).show()
        // Calling onBackPressed rather than finish directly also runs IdGenerator.onLeave on this
        // path.
        onBackPressed()
    }


    fun saveCoupleRoomKey() {
        // Writes the couple room key into the current user's document
        val user: MutableMap<String, Any?> = HashMap()
        // The value is stored even when null, so the field is written with a null value.
        user["couple_room_key"] = coupleRoomKey
        // A Firestore set without merge options replaces the whole document with this one-field
        // map.
        deleteAccountCollection!!.document(currentUser!!.uid)
            .set(user)
            .addOnSuccessListener(CaptionSuccessListener(this, 1))
            .addOnFailureListener(CaptionFailureListener(this, 1))
    }

    companion object {
        const val defaultCode = 0
    }
}
