/*
 * Lets the signed-in user choose a gender, highlights the chosen picture and dims the other, then
 * hands the choice on. onCreate loads the user from DataStore by email, or builds a new User, and
 * greets them by the first word of their love name. It also preselects a gender that is already
 * stored. The gender field is the shared state: 0 means nothing is chosen yet, and onBackPressed
 * won't leave until it is 1 or 2. Once a choice is made, it opens MainActivity when this screen is
 * the task root, or returns a result to the caller. The click listeners on the two layouts and the
 * access button are built with codes 0, 5 and 1. hideLoading restores the access button on back
 * and on pause.
 */
package com.alravio.withu.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.alravio.withu.R
import com.alravio.withu.model.User
import com.alravio.withu.modules.customviews.CustomTextView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import checks.IntRangeChecks
import status.StatusNames
import app.store.DataStore
import app.ui.clicks.ClickListener
import app.ui.listeners.GenderSelectionClickListener
import app.ui.listeners.QuietAnimatorEndListener
import helpers.IdGenerator
import androidx.core.content.ContextCompat
import app.emoticon.MediaFiles
import com.google.firebase.auth.FirebaseUser

class GenderSelectionActivity : AppCompatActivity() {

	lateinit var introText: CustomTextView
	lateinit var boyText: CustomTextView
	lateinit var girlText: CustomTextView
	lateinit var girlImage: AppCompatImageView
	lateinit var boyImage: AppCompatImageView
	lateinit var boyLayout: LinearLayoutCompat
	lateinit var girlLayout: LinearLayoutCompat
	lateinit var rootView: LinearLayoutCompat
	// 0 = not chosen yet, 1 = male, 2 = female
	@JvmField var gender: Int = 0
	@JvmField var user: User? = null
	var firebaseUser: FirebaseUser? = null
	lateinit var dataStore: DataStore
	lateinit var accessButton: FrameLayout
	lateinit var accessText: CustomTextView
	lateinit var progressBar: ProgressBar
	@JvmField val self: GenderSelectionActivity = this

	/**
	 * Fades the spinner out over 200 ms and shows the button text again. The button is reset to
	 * 250 dp wide, which gives 500 px at a density of 2.0; the layout params are changed in place,
	 * so requestLayout is needed to apply the width.
	 */
	fun hideLoading() {
		progressBar.animate().alpha(0f).setDuration(200).setListener(QuietAnimatorEndListener()).start()
		accessText.visibility = View.VISIBLE
		accessText.alpha = 1f
		accessButton.elevation = 4f
		val params: ViewGroup.LayoutParams = accessButton.getLayoutParams()
		params.width = (resources.displayMetrics.density * 250).toInt()
		accessButton.requestLayout()
	}

	/**
	 * Any value other than 2, including 0, highlights the boy side. In this file it is called only
	 * after gender has been set to 1 or 2.
	 */
	fun updateGenderColors() {
		if (gender == 2) {
			girlImage.clearColorFilter()
			girlText.setTextColor(ContextCompat.getColor(self, R.color.pure_white))
			// A MULTIPLY filter with the translucent colour dims the side that isn't chosen;
			// clearColorFilter removes the dimming from the chosen side.
			boyImage.setColorFilter(ContextCompat.getColor(self, R.color.translucent_primary_gender), PorterDuff.Mode.MULTIPLY)
			boyText.setTextColor(ContextCompat.getColor(self, R.color.bg_gray))
		} else {
			boyImage.clearColorFilter()
			boyText.setTextColor(ContextCompat.getColor(self, R.color.pure_white))
			girlImage.setColorFilter(ContextCompat.getColor(self, R.color.translucent_primary_gender), PorterDuff.Mode.MULTIPLY)
			girlText.setTextColor(ContextCompat.getColor(self, R.color.bg_gray))
		}
	}

	override fun onBackPressed() {
		// The button is restored first, so it comes back even when leaving is blocked by the
		// missing choice.
		hideLoading()
		if (gender != 0) {
			// As the task's first screen open the main screen, otherwise return the choice to the caller
			if (isTaskRoot) {
				val intent = Intent(self, MainActivity::class.java)
				// Assigning flags replaces any earlier ones, and addFlags then ORs CLEAR_TOP on
				// top.
				intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				startActivity(intent)
			} else {
				val returningIntent = Intent()
				IntRangeChecks.checkValue(gender)
				// The caller gets the gender as a name from StatusNames, tagged with the edit type
				// "gender_update".
				returningIntent.putExtra("status", StatusNames.nameOf(gender))
				returningIntent.putExtra("_edit_type", "gender_update")
				setResult(Activity.RESULT_OK, returningIntent)
				finish()
				IdGenerator.onFinished(self)
			}
		} else {
			// With gender still 0, the user stays on this screen and sees a prompt to select.
			Snackbar.make(rootView, getString(R.string.select_gender), Snackbar.LENGTH_LONG).show()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_gender_selection)
		introText = findViewById(R.id.tv_intro)
		boyText = findViewById(R.id.tv_boy)
		girlText = findViewById(R.id.tv_girl)
		girlImage = findViewById(R.id.img_girl)
		boyImage = findViewById(R.id.img_boy)
		girlLayout = findViewById(R.id.ll_girl)
		boyLayout = findViewById(R.id.ll_boy)
		accessButton = findViewById(R.id.access_button)
		accessText = findViewById(R.id.access_text)
		progressBar = findViewById(R.id.progress_bar)
		rootView = findViewById(R.id.rootView)
		dataStore = DataStore.getInstance()!!
		
		firebaseUser = FirebaseAuth.getInstance().currentUser
		// Both the user and the email are required because the DataStore lookup is keyed by email.
		if (firebaseUser != null && firebaseUser!!.email != null) {
			user = dataStore.getUserByEmail(firebaseUser!!.email)
			// When the store has no entry, a new User carrying only the uid and email is built.
			if (user == null) {
				user = User()
				user!!.uid = firebaseUser!!.uid
				user!!.email = firebaseUser!!.email
			}
			
			// Both pictures start dimmed until a gender is known.
			boyImage.setColorFilter(ContextCompat.getColor(self, R.color.translucent_primary_gender), PorterDuff.Mode.MULTIPLY)
			girlImage.setColorFilter(ContextCompat.getColor(self, R.color.translucent_primary_gender), PorterDuff.Mode.MULTIPLY)
			if (MediaFiles.isValidString(user!!.getLoveName())) {
				val loveName: String = user!!.getLoveName()
				// The name is split on runs of whitespace, trailing empty parts are dropped, and
				// the first part is kept, so "Anna Maria Lee" gives "Anna".
				val name: String = loveName.split(Regex("""\s+"""),
					 0
				 ).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
				val hiNameText = getString(R.string.hi)
				introText.text = String.format(hiNameText, name)
			}
			if (MediaFiles.isValidString(user!!.getGender())) {
				// Only "Male", ignoring case, maps to 1; any other non-blank value maps to 2, so
				// "male" gives 1 while "Female" or "other" gives 2.
				gender = if (user!!.getGender().equals("Male", ignoreCase = true)) 1 else 2
				updateGenderColors()
			}
			
			girlLayout.setOnClickListener(GenderSelectionClickListener(
				this, 0
			))
			boyLayout.setOnClickListener(ClickListener(
				this, 5
			))
			
			accessButton.setOnClickListener(GenderSelectionClickListener(
				this, 1
			))
		} else {
			// Without a signed-in user or an email, a message is shown and the screen finishes
			// without setting up any listeners.
			Snackbar.make(rootView, getString(R.string.auth_failed), Snackbar.LENGTH_LONG).show()
			finish()
		}
	}

	override fun onPause() {
		// The button is restored when the screen is paused, so it is shown normally when the user
		// comes back.
		hideLoading()
		super.onPause()
	}

	companion object {
		const val defaultCode = 0
	}
}
