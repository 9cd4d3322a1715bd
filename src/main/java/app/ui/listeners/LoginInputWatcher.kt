/*
 * Validates LoginActivity's email and password fields as the user types, using the activity's
 * validator. A single instance can be attached to both fields because afterTextChanged first works
 * out which field the changed text belongs to, then applies only that field's rules. Text that
 * belongs to neither field is ignored.
 */
package app.ui.listeners

import android.text.Editable
import android.text.TextWatcher
import app.resources.ResourceIds
import com.google.android.material.textfield.TextInputLayout
import com.alravio.withu.R
import com.alravio.withu.modules.customviews.CustomTextInputEditText
import com.alravio.withu.ui.activities.LoginActivity

class LoginInputWatcher(private val activity: LoginActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // The edited field is identified by checking whether its text is the same object as the changed text
        if (activity.findCachedView<CustomTextInputEditText>(ResourceIds.textInputEditTextEmail).text === s) {
            // The format check runs only when the required check passes, so an empty email shows
            // the please-enter message rather than the invalid-address one.
            if (activity.validator!!.validateRequiredField(
                    activity.findCachedView<TextInputLayout>(ResourceIds.textInputLayoutEmail),
                    activity.findCachedView<CustomTextInputEditText>(ResourceIds.textInputEditTextEmail),
                    activity.getString(R.string.please_enter_email_address)
                )
            )
                activity.validator!!.validateEmailField(
                    activity.findCachedView<TextInputLayout>(ResourceIds.textInputLayoutEmail),
                    activity.findCachedView<CustomTextInputEditText>(ResourceIds.textInputEditTextEmail),
                    activity.getString(R.string.please_enter_a_valid_email_address)
                )
        } else if (activity.findCachedView<CustomTextInputEditText>(ResourceIds.textInputEditTextPassword).text === s) {
            // The password gets only the required check; no length or format rule is applied here.
            activity.validator!!.validateRequiredField(
                activity.findCachedView<TextInputLayout>(ResourceIds.textInputLayoutPassword),
                activity.findCachedView<CustomTextInputEditText>(ResourceIds.textInputEditTextPassword),
                activity.getString(R.string.please_enter_password)
            )
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
