/*
 * Screen that asks the signed-in user to verify their email address. It applies the saved theme
 * and shows the current user's email in two labels. A tap on the access button shrinks it toward a
 * round progress state and asks the user object to send a verification email. Success restores the
 * full-width button and shows an informational dialog. Failure shows an error dialog whose confirm
 * button closes the screen. When currentUser, inherited from BaseActivity, is null, no email is
 * shown or sent.
 */
package com.alravio.withu.ui.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomTextView;

import app.ui.AppPrefs;

import app.ui.listeners.ConfirmEmailAnimationListener;
import app.ui.listeners.NoOpAnimatorListener;
import app.ui.listeners.ProgressBarShowListener;

import app.dialog.GenericDialog;

public class ConfirmEmailActivity extends BaseActivity {

    public final AppCompatActivity activityContext = this;
    public Toolbar toolbar;
    public CustomTextView headerTitle;
    public CustomTextView userMail;
    public CustomTextView userMailChange;
    public CustomTextView tapChange;
    public CustomTextView accessText;
    public ProgressBar progressBar;
    public FrameLayout accessButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored value of -1 means no theme was chosen, so the default style is used. Any other
        // value indexes AppPrefs.themeStyles, so it must lie within that array's bounds.
        int selectedTheme = AppPrefs.getIntPref("theme");
        if (selectedTheme == -1) {
            setTheme(R.style.AppTheme);
        } else {
            int stylePosToSet = AppPrefs.themeStyles[selectedTheme];
            setTheme(stylePosToSet);
        }
        // The theme is set before setContentView so that the inflated views pick it up.
        setContentView(R.layout.activity_confirm_email);

        toolbar = findViewById(R.id.toolbar);
        AppCompatImageView backButton = toolbar.findViewById(R.id.back_button);
        headerTitle = toolbar.findViewById(R.id.header_title);
        accessButton = findViewById(R.id.access_button);
        accessText = findViewById(R.id.access_text);
        progressBar = findViewById(R.id.progress_bar);
        userMail = findViewById(R.id.user_mail);
        userMailChange = findViewById(R.id.user_mail_change);
        tapChange = findViewById(R.id.tap_change);
        headerTitle.setText(R.string.activate_account);
        // With no signed-in user, the email labels keep the text from the layout.
        if(currentUser != null){
            userMail.setText(currentUser.getEmail());
            userMailChange.setText(currentUser.getEmail());
        }
        tapChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        accessButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The shrink animation runs only while the activity is not finishing, but the
                // verification request below is sent either way.
                if (!activityContext.isFinishing()) {
                    ConfirmEmailActivity activity = ConfirmEmailActivity.this;
                    // Animates from the button's current measured width down to the fab_size
                    // dimension. ConfirmEmailAnimationListener receives each intermediate value.
                    ValueAnimator anim = ValueAnimator.ofInt(activity.accessButton.getMeasuredWidth(), (int) getResources().getDimension(R.dimen.fab_size));
                    anim.addUpdateListener(new ConfirmEmailAnimationListener(activity));
                    anim.setDuration(250);
                    anim.start();

                    // Fades the label out over the same 250 ms as the width animation.
                    // ProgressBarShowListener is attached to this fade.
                    activity.accessText.animate().alpha(0f).setDuration(250).setListener(new ProgressBarShowListener(activity)).start();
                }
                if(currentUser != null){
                    currentUser.sendEmailVerification()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Only a successful task restores the button here; failures go to the
                            // failure listener registered below.
                            if (task.isSuccessful()) {
                                ConfirmEmailActivity activity = ConfirmEmailActivity.this;
                                activity.progressBar.animate().alpha(0f).setDuration(200).setListener(new NoOpAnimatorListener(activity)).start();
                                activity.accessText.setVisibility(View.VISIBLE);
                                activity.accessText.setAlpha(1f);

                                activity.accessButton.setElevation(4);
                                // Converts 250 dp to pixels for the restored width; for example,
                                // density 2.0 gives 500 px. requestLayout makes the new width take
                                // effect.
                                float scale = activity.getResources().getDisplayMetrics().density;
                                int dpAsPixels = (int) (250 * scale);
                                activity.accessButton.getLayoutParams().width = dpAsPixels;
                                activity.accessButton.requestLayout();
                                // Both callbacks are empty, so closing this dialog leaves the user
                                // on this screen.
                                GenericDialog dialog = new GenericDialog(activityContext, 1, new GenericDialog.GenericDialogListener() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onConfirm(boolean isConfirmed) {
                                    }
                                });
                                dialog.message = getString(R.string.verification_link_message);
                                dialog.confirmText = getString(R.string.ok);
                                dialog.show();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Confirming this error dialog finishes the activity, while cancelling
                            // it keeps the screen open.
                            GenericDialog dialog = new GenericDialog(activityContext, 1, new GenericDialog.GenericDialogListener() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm(boolean isConfirmed) {
                                    ConfirmEmailActivity.this.finish();
                                }
                            });
                            dialog.message = getString(R.string.something_went_wrong);
                            dialog.confirmText = getString(R.string.ok);
                            dialog.show();
                        }
                    });
                }

            }
        });
    }
}
