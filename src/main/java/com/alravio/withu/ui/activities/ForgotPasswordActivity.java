/*
 * Handles the forgot-password screen: it checks the email field as the user types and again on the
 * access button, then sends a reset email through FirebaseAuth. A valid press with a network
 * connection shrinks the access button to FAB size and fades its text while the request runs. The
 * request's outcome is passed to ResetCodeSentListener together with the address.
 * resetAccessButton restores the button to full width, and it runs on every pause and destroy.
 */
package com.alravio.withu.ui.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomTextInputEditText;
import com.alravio.withu.modules.customviews.CustomTextView;

import app.emoticon.KeyboardUtils;
import network.NetworkMonitor;
import app.ui.AppPrefs;
import app.ui.FormValidator;
import app.ui.listeners.ForgotPasswordAnimationListener;
import app.ui.listeners.ProgressRevealListener;
import app.ui.listeners.ResetCodeSentListener;
import app.ui.listeners.WidthAnimatorUpdate;

/*
 * Sends the user an email through which the password can be reset.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Zero alpha target used when fading the progress bar out in resetAccessButton.
     */
    public static final int NO_VALUE = 0;
    public CustomTextInputEditText emailInput;
    public FrameLayout accessButton;
    public CustomTextView accessText;
    public ProgressBar progressBar;
    public TextInputLayout emailLayout;
    public LinearLayoutCompat rootLayout;
    public FormValidator validator;
    public CustomTextView backToLoginView;
    public final AppCompatActivity activity = this;
    public FirebaseAuth auth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of -1 selects the default AppTheme; any other value is used as an index into
        // AppPrefs.themeStyles, so it must be a valid index there.
        int themeValue = AppPrefs.getIntPref("theme");
        if (themeValue == -1) {
            setTheme(R.style.AppTheme);
        }
        else {
            setTheme(AppPrefs.themeStyles[themeValue]);
        }
        setContentView(R.layout.activity_forgot_password);

        // Register the views with corresponding xml ids
        emailLayout = findViewById(R.id.textInputLayoutEmail);
        emailInput = findViewById(R.id.textInputEditTextEmail);
        rootLayout = findViewById(R.id.root_linear_layout);
        accessButton = findViewById(R.id.access_button);
        accessText = findViewById(R.id.access_text);
        progressBar = findViewById(R.id.progress_bar);
        backToLoginView = findViewById(R.id.back_login);

        // Bind listeners to views
        accessButton.setOnClickListener(this);
        backToLoginView.setOnClickListener(this);

        // Initialize validator instance
        validator = new FormValidator(activity);
        // Initialize FireBaseAuth object
        auth = FirebaseAuth.getInstance();

        // Validate the email field while the user types
        TextWatcher focusChangeListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validates only when the changed text and the email field's current text have the
                // same hash code.
                if (emailInput.getText().hashCode() == s.hashCode()) {
                    // First check: Empty Field or not?
                    boolean isValidEmailNotValue = validator.validateRequiredField(emailLayout, emailInput, getString(R.string.please_enter_email_address));
                    // Second check: Valid email or not?
                    if (isValidEmailNotValue) {
                        validator.validateEmailField(emailLayout, emailInput, getString(R.string.please_enter_a_valid_email_address));
                    }
                }
            }
        };
        emailInput.addTextChangedListener(focusChangeListener);
    }

    // Process the view click events here.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_login: {
                finish();
                break;
            }
            case R.id.access_button: {
                String emailData = emailInput.getText().toString().trim();
                // Unlike the text watcher, both checks always run here, and both must pass to set
                // isValid.
                boolean isEmailNotEmpty = validator.validateRequiredField(emailLayout, emailInput, getString(R.string.please_enter_email_address));
                boolean isCorrectEmail = validator.validateEmailField(emailLayout, emailInput, getString(R.string.please_enter_a_valid_email_address));

                boolean isValid = false;
                if (isEmailNotEmpty && isCorrectEmail) {
                    isValid = true;
                }

                // The keyboard is hidden on every press, even when the input fails validation.
                KeyboardUtils.hideKeyboardFromFocus(activity);

                if (isValid && auth != null) {
                    // Run the progressbar indicator on network operation
                    NetworkMonitor monitor = NetworkMonitor.getInstance();
                    if (monitor.isConnected()) {
                        // Skips the animation and the network request if the activity is already
                        // finishing.
                        if (!activity.isFinishing()) {
                            // Collapsing the button
                            final ValueAnimator animator = ValueAnimator.ofInt(accessButton.getMeasuredWidth(), (int) (getResources().getDimension(R.dimen.fab_size)));
                            animator.addUpdateListener(new WidthAnimatorUpdate(this));
                            animator.setDuration(250);
                            animator.start();
                            // The text fades out over the same 250 ms, so the shrinking button and
                            // the fading text finish together.
                            accessText.animate().alpha(0).setDuration(250).setListener(new ProgressRevealListener(this)).start();
                            // Send the password reset email
                            auth.sendPasswordResetEmail(emailData).addOnCompleteListener(new ResetCodeSentListener(this, emailData));
                        }
                    }
                    else {
                        Snackbar.make(rootLayout, getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /* Restores the access button of the forgot password form */
    public final void resetAccessButton() {

        // Fades the progress bar out over 200 ms, and ForgotPasswordAnimationListener receives the
        // end of that animation.
        progressBar.animate().alpha(NO_VALUE).setDuration(200).setListener(new ForgotPasswordAnimationListener(this)).start();
        accessText.setVisibility(View.VISIBLE);
        accessText.setAlpha(1.0f);

        // Reset elevation to 4f
        accessButton.setElevation(4f);
        // Increase the width of the button
        accessButton.getLayoutParams().width = (int) (250 * getResources().getDisplayMetrics().density);
        accessButton.requestLayout();
    }

    @Override
    public void onDestroy() {
        // Resetting here and in onPause means that leaving the screen during a request brings the
        // button back to full width with its text visible.
        resetAccessButton();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        resetAccessButton();
        super.onPause();
    }
}
