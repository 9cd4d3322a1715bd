/*
 * Change-password screen with three password fields that are validated as the user types through
 * one shared TextWatcher and a FormValidator. onCreate applies the chosen theme, inflates the
 * layout, wires click listeners and attaches the watcher to every field. Touches outside the
 * focused text field hide the keyboard. resetFields detaches the watcher before clearing the
 * fields. showAccessGranted and showErrorDialog give the result feedback: a widened access button,
 * or a message dialog.
 */
package com.alravio.withu.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import app.ui.clicks.ScreenClickListener
import com.google.android.material.textfield.TextInputLayout
import com.alravio.withu.R
import com.alravio.withu.modules.customviews.CustomTextInputEditText
import com.alravio.withu.modules.customviews.CustomTextView

import app.ui.AppPrefs
import app.ui.FormValidator
import app.ui.clicks.ClickListener
import app.ui.listeners.SilentAnimatorEndListener
import app.dialog.GenericDialog
import app.emoticon.KeyboardUtils.hideKeyboardFromFocus
import util.isValidString

import ids.ViewIds
import helpers.slideBackTransition

class ChangePasswordActivity: BaseActivity () {
    lateinit var validator: FormValidator
    lateinit var passwordWatcher: TextWatcher
    val activity: AppCompatActivity = this

    /**
     * The touch's screen position is moved into the focused view's parent coordinates and compared
     * with its bounds. Take a view whose screen x is 100 and left is 20, and a touch at rawX 90:
     * 90 + 20 - 100 = 10, which is below 20, so the touch is outside and the keyboard hides. Only
     * up and move events count, and views whose class name starts with android.webkit. are left
     * alone.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        currentFocus?.let { currentFocus ->
            if ((ev!!.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) &&
                currentFocus is EditText && !currentFocus.javaClass.name.startsWith("android.webkit.")) {
                val scrcoords = IntArray(2)
                currentFocus.getLocationOnScreen(scrcoords)
                val x = ev.rawX + currentFocus.left - scrcoords[0]
                val y = ev.rawY + currentFocus.top - scrcoords[1]
                if (x < currentFocus.left || x > currentFocus.right || y < currentFocus.top || y > currentFocus.bottom)
                    hideKeyboardFromFocus(this)
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // As the task's only activity, it starts MainActivity with NEW_TASK and CLEAR_TASK, which
        // replaces this task instead of leaving the app. Otherwise it finishes with a slide-back
        // transition.
        if (isTaskRoot) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        } else {
            finish()
            slideBackTransition(activity)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val themePref = AppPrefs.getIntPref("theme")
        // A stored value of -1 selects AppTheme; any other value indexes AppPrefs.themeStyles.
        // Either way the theme is set before setContentView so the layout inflates with it.
        if (themePref == -1) { //Default theme selected
            setTheme(R.style.AppTheme)
        } else {
            setTheme(AppPrefs.themeStyles.get(themePref))
        }
        setContentView(R.layout.activity_change_password)
        validator = FormValidator(this)
        findViewById<FrameLayout>(ViewIds.access_button).setOnClickListener(ClickListener(this, 3))
        findViewById<AppCompatImageView>(ViewIds.back_button).setOnClickListener(ScreenClickListener(this, 3))
        passwordWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // One watcher serves all three fields. The changed field is found by matching the
                // identity of each field's text against s, checking old, then new, then confirm.
                if (findViewById<CustomTextInputEditText>(ViewIds.et_old_password)!!.getText() === s) //Current Password
                    validator.validateRequiredField(
                        findViewById<TextInputLayout>(ViewIds.old_password_layout),
                        findViewById<CustomTextInputEditText>(ViewIds.et_old_password),
                        getString(R.string.please_enter_current_password)
                    ) else if (findViewById<CustomTextInputEditText>(ViewIds.et_new_pass)!!.getText() === s
                ) //New Password
                    validator.validateRequiredField(
                        findViewById<TextInputLayout>(ViewIds.new_pass_layout),
                        findViewById<CustomTextInputEditText>(ViewIds.et_new_pass),
                        getString(R.string.please_enter_new_password)
                    ) else if (findViewById<CustomTextInputEditText>(ViewIds.et_confirm_pass)!!.getText() === s
                ) //Confirm Password
                    // The confirm field is compared with the new password only when the confirm
                    // field itself changes; editing the new password afterwards does not re-run
                    // this check.
                    validator.validateMatchingFields(
                        findViewById<TextInputLayout>(ViewIds.confirm_pass_layout),
                        findViewById<CustomTextInputEditText>(ViewIds.et_confirm_pass),
                        findViewById<CustomTextInputEditText>(ViewIds.et_new_pass),
                        getString(R.string.password_and_repeat_password_must_be_same)
                    )
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
        findViewById<CustomTextInputEditText>(ViewIds.et_old_password).addTextChangedListener(
            passwordWatcher)
        findViewById<CustomTextInputEditText>(ViewIds.et_new_pass).addTextChangedListener(passwordWatcher)
        findViewById<CustomTextInputEditText>(ViewIds.et_confirm_pass).addTextChangedListener(
            passwordWatcher)

        findViewById<CustomTextView>(ViewIds.header_title).setText(getString(R.string.title_change_password))
    }

    fun showAccessGranted() {
        // Fades the progress bar out over 200 ms.
        findViewById<ProgressBar>(ViewIds.progress_bar).animate()
            .alpha(0.0f)
            .setDuration(200)
            .setListener(SilentAnimatorEndListener())
            .start()
        findViewById<CustomTextView>(ViewIds.access_text).setVisibility(View.VISIBLE)
        findViewById<CustomTextView>(ViewIds.access_text).setAlpha(1f)
        findViewById<FrameLayout>(ViewIds.access_button).setElevation(4.0f)
        // The width is 250 dp converted to pixels: at density 2.0 that is 500 px. Changing the
        // layout params in place does not re-measure the view, so requestLayout follows.
        findViewById<FrameLayout>(ViewIds.access_button).getLayoutParams().width =
            (250 * resources.displayMetrics.density).toInt()
        findViewById<FrameLayout>(ViewIds.access_button).requestLayout()
    }

    fun resetFields() {
        // The watcher is removed first so that clearing the fields does not raise required-field
        // errors. It is not attached again here, so later edits are not validated.
        findViewById<CustomTextInputEditText>(ViewIds.et_old_password).removeTextChangedListener(passwordWatcher)
        findViewById<CustomTextInputEditText>(ViewIds.et_new_pass).removeTextChangedListener(passwordWatcher)
        findViewById<CustomTextInputEditText>(ViewIds.et_confirm_pass).removeTextChangedListener(passwordWatcher)
        findViewById<CustomTextInputEditText>(ViewIds.et_old_password).setText(null)
        findViewById<CustomTextInputEditText>(ViewIds.et_new_pass).setText(null)
        findViewById<CustomTextInputEditText>(ViewIds.et_confirm_pass).setText(null)
    }

    fun showErrorDialog(errorMessage: String?) {
        hideKeyboardFromFocus(activity)
        // A message that fails isValidString shows no dialog, though the keyboard is still hidden.
        if (isValidString(errorMessage)) {
            val dialog = GenericDialog(
                activity,
                1,
                object : GenericDialog.GenericDialogListener {
                    // Both callbacks are empty, so neither dialog button triggers further work
                    // here.
                    override fun onConfirm(isDeleteAll: Boolean) {}

                    override fun onCancel() {}
                }
            )
            dialog.setIconForFlags(2)
            dialog.message = errorMessage
            dialog.confirmText = getString(R.string.ok)
            dialog.show()
        }
    }

    /**
     * Entries are never removed, so cached views live as long as this activity instance.
     */
    private val viewCache = HashMap<Int, View>()

    /** Looks a view up once and keeps it for the click and password listeners. */
    fun getCachedView(id: Int): View = viewCache.getOrPut(id) { findViewById(id) }

    companion object {
        const val NO_VALUE : Int = 0
        const val NO_VALUE2 : Int = 0
    }
}
