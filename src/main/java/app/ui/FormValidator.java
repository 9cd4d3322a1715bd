/*
 * Validates Material text fields: on failure each validate method shows a red error message on the
 * layout and returns false; on success it clears the error and returns true.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alravio.withu.application.WITHU;

public class FormValidator {
    public FormValidator(Context context) {
    }

    public boolean validateEmailField(TextInputLayout textInputLayout, TextInputEditText textInputEditText, String errorMessage) {
        if (!(textInputEditText.getText() == null || TextUtils.isEmpty(textInputEditText.getText().toString().trim()) || !Patterns.EMAIL_ADDRESS.matcher(textInputEditText.getText().toString().trim()).matches())) {
            textInputLayout.setErrorEnabled(false);
            return true;
        }
        // The failure branch sets the error colour each time before the message, taking it from
        // the application's resources rather than the layout's context.
        textInputLayout.setErrorTextColor(ColorStateList.valueOf(WITHU.getInstance().getResources().getColor(android.R.color.holo_red_light)));
        textInputLayout.setError(errorMessage);
        return false;
    }

    public boolean validateRequiredField(TextInputLayout textInputLayout, TextInputEditText textInputEditText, String errorMessage) {
        if (textInputEditText.getText() == null || TextUtils.isEmpty(textInputEditText.getText().toString().trim())) {
            textInputLayout.setErrorTextColor(ColorStateList.valueOf(WITHU.getInstance().getResources().getColor(android.R.color.holo_red_light)));
            textInputLayout.setError(errorMessage);
            return false;
        }
        // setErrorEnabled(false) hides the error message the layout was showing.
        textInputLayout.setErrorEnabled(false);
        return true;
    }

    public boolean isValidEmail(CharSequence charSequence) {
        // Unlike the field validators, this does not trim the text, so surrounding spaces fail the
        // pattern.
        return charSequence != null && !TextUtils.isEmpty(charSequence) && Patterns.EMAIL_ADDRESS.matcher(charSequence).matches();
    }

    public boolean validateMatchingFields(TextInputLayout textInputLayout, TextInputEditText textInputEditText, TextInputEditText textInputEditText2, String errorMessage) {
        // Fails if either field is null or blank after trimming, or if the trimmed texts differ;
        // "abc " and "abc" match. The error shows only on the given layout.
        if (textInputEditText.getText() == null || TextUtils.isEmpty(textInputEditText.getText().toString().trim()) || textInputEditText2.getText() == null || TextUtils.isEmpty(textInputEditText2.getText().toString().trim()) || !textInputEditText.getText().toString().trim().equals(textInputEditText2.getText().toString().trim())) {
            textInputLayout.setErrorTextColor(ColorStateList.valueOf(WITHU.getInstance().getResources().getColor(android.R.color.holo_red_light)));
            textInputLayout.setError(errorMessage);
            return false;
        }
        textInputLayout.setErrorEnabled(false);
        return true;
    }
}
