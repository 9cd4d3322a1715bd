/*
 * Routes a view click to one of nine screen actions chosen by the kind given at construction, with
 * target holding the object that action works on. Kind 0 starts a camera intent, 1 toggles a
 * checkbox, 2 opens an anniversary date picker, 3 validates and submits a password change, 4
 * confirms a disconnect, 5 sets a gender, 6 runs a rich-text editor command, 7 opens a table
 * dialog in the notepad, and any other kind starts a SaveController from the stored password
 * settings. Each branch casts target to its own type, so a target that does not match its kind
 * fails with a ClassCastException on the first click.
 */
package app.ui.clicks;

import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomTextInputEditText;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.modules.filepicker.views.SmoothCheckBox;
import com.alravio.withu.ui.activities.AnniversaryDateActivity;
import com.alravio.withu.ui.activities.ChangePasswordActivity;
import com.alravio.withu.ui.activities.DisconnectActivity;
import com.alravio.withu.ui.activities.GenderSelectionActivity;
import com.alravio.withu.ui.activities.NotepadActivity;
import com.alravio.withu.ui.activities.SettingsActivity;

import app.animation.FabAnimationListener;
import app.camera.CameraIntentBuilder;
import runtime.Checks;
import app.dialog.GenericDialog;
import app.dialog.TableDialog;
import app.editor.EditorAction;
import app.emoticon.CoupleHelper;
import app.emoticon.KeyboardUtils;
import app.emoticon.MediaFiles;
import app.ids.ResourceIds;
import network.NetworkMonitor;
import app.extensions.BaseConfig;
import security.SaveController;
import app.handlers.CallbackDispatcher;
import app.handlers.UiActionRunnable;
import app.ui.FormValidator;
import app.ui.listeners.DatePickerListener;
import app.ui.listeners.DisconnectDeleteCallback;
import app.ui.listeners.DisconnectProgressListener;
import app.ui.listeners.PasswordChangeListener;
import app.ui.listeners.PasswordProgressShowListener;
import app.ui.listeners.PasswordProtectionToggle;

import java.io.IOException;
import java.util.Arrays;

public final class ClickListener implements View.OnClickListener {
    // Selects which click action this instance performs
    public final int kind;
    /**
     * Held as a plain Object and cast inside onClick; it must be of the type the branch for kind
     * expects.
     */
    public final Object target;

    public ClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.kind;
        // Zero is the kind handed to DatePickerListener and PasswordChangeListener below.
        int defaultKind = 0;
        // Kind 0 asks the fragment's intent builder for a capture intent and hands it to the
        // system.
        if (type == 0) {
            CameraFragment cameraFragment = (CameraFragment) this.target;
            CameraFragment.Companion companion = CameraFragment.Companion;
            Checks.checkNotNullParameter(cameraFragment, "this$0");
            try {
                CameraIntentBuilder cameraIntentBuilder = cameraFragment.cameraIntentBuilder;
                // A missing builder and a builder that returns a null intent both end in the
                // no-camera toast instead of a crash.
                Intent intent = cameraIntentBuilder != null ? cameraIntentBuilder.build() : null;
                if (intent != null) {
                    // 257 is the request code Android hands back to the fragment with the activity
                    // result.
                    cameraFragment.startActivityForResult(intent, 257);
                    return;
                } else {
                    Toast.makeText(cameraFragment.getActivity(), cameraFragment.getString(R.string.no_camera_exists), Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (IOException e) {
                // A build failure is only printed; no activity starts and the user sees no
                // message.
                e.printStackTrace();
                return;
            }
        }
        // Kind 1 skips every branch below and reaches the checkbox toggle at the end of the
        // method; the kind constants are declared only on this path because only these branches
        // hand them to listeners.
        if (type != 1) {
            int disconnectAnimationKind = 2;
            int delayedActionKind = 9;
            int passwordAnimationKind = 1;
            if (type == 2) {
                AnniversaryDateActivity anniversaryDateActivity = (AnniversaryDateActivity) this.target;
                Checks.checkNotNullParameter(anniversaryDateActivity, "this$0");
                AppCompatActivity activity = anniversaryDateActivity.activity;
                // A missing or finishing activity ends the click before any dialog is built, since
                // the dialog needs that activity as its context.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                KeyboardUtils.hideKeyboardFromFocus(anniversaryDateActivity.activity);
                // Loading the stored date first makes the picker open on the year, month and
                // dayOfMonth this call leaves in the activity.
                anniversaryDateActivity.loadAnniversaryDate();
                DatePickerDialog datePickerDialog = new DatePickerDialog(anniversaryDateActivity.activity, new DatePickerListener(anniversaryDateActivity, defaultKind), anniversaryDateActivity.year, anniversaryDateActivity.month, anniversaryDateActivity.dayOfMonth);
                // Caps the picker at one second before now, so future dates cannot be chosen while
                // today stays selectable.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
                return;
            }
            if (type == 3) {
                ChangePasswordActivity changePasswordActivity = (ChangePasswordActivity) this.target;
                Checks.checkNotNullParameter(changePasswordActivity, "this$0");
                FormValidator formValidator = changePasswordActivity.validator;
                Checks.checkNotNull(formValidator);
                // Fields are checked in the order old, new, confirm, then confirm against new; the
                // first failing check ends the click and later fields are not checked.
                // Checks.checkNotNull before each use means a null validator throws instead of
                // skipping validation.
                if (formValidator.validateRequiredField((TextInputLayout) changePasswordActivity.getCachedView(ResourceIds.old_password_layout), (CustomTextInputEditText) changePasswordActivity.getCachedView(ResourceIds.et_old_password), changePasswordActivity.getString(R.string.please_enter_current_password))) {
                    FormValidator formValidator2 = changePasswordActivity.validator;
                    Checks.checkNotNull(formValidator2);
                    if (formValidator2.validateRequiredField((TextInputLayout) changePasswordActivity.getCachedView(ResourceIds.new_pass_layout), (CustomTextInputEditText) changePasswordActivity.getCachedView(ResourceIds.et_new_pass), changePasswordActivity.getString(R.string.please_enter_new_password))) {
                        FormValidator formValidator3 = changePasswordActivity.validator;
                        Checks.checkNotNull(formValidator3);
                        if (formValidator3.validateRequiredField((TextInputLayout) changePasswordActivity.getCachedView(ResourceIds.confirm_pass_layout), (CustomTextInputEditText) changePasswordActivity.getCachedView(ResourceIds.et_confirm_pass), changePasswordActivity.getString(R.string.please_enter_repeat_password))) {
                            FormValidator formValidator4 = changePasswordActivity.validator;
                            Checks.checkNotNull(formValidator4);
                            if (formValidator4.validateMatchingFields((TextInputLayout) changePasswordActivity.getCachedView(ResourceIds.confirm_pass_layout), (CustomTextInputEditText) changePasswordActivity.getCachedView(ResourceIds.et_confirm_pass), (CustomTextInputEditText) changePasswordActivity.getCachedView(ResourceIds.et_new_pass), changePasswordActivity.getString(R.string.password_and_repeat_password_must_be_same))) {
                                // Going offline stops the flow here with an error dialog, before
                                // any animation or network call.
                                if (!NetworkMonitor.getInstance().isOnline()) {
                                    String checkInternet = changePasswordActivity.getString(R.string.check_internet);
                                    Checks.checkNotNullExpressionValue(checkInternet, "getString(R.string.check_internet)");
                                    changePasswordActivity.showErrorDialog(checkInternet);
                                    return;
                                }
                                FirebaseUser firebaseUser = changePasswordActivity.currentUser;
                                // Without a user or a valid email no email credential can be
                                // built, so the click ends with no message.
                                if (firebaseUser == null || !MediaFiles.isValidString(firebaseUser.getEmail())) {
                                    return;
                                }
                                // The shrink animation runs only while the activity is alive;
                                // reauthentication below goes ahead either way.
                                if (!changePasswordActivity.isFinishing()) {
                                    // Animates the access button from its measured width down to
                                    // fab_size over 250 ms, while the label fades to transparent;
                                    // FabAnimationListener receives each update and
                                    // PasswordProgressShowListener the fade's lifecycle.
                                    ValueAnimator animator = ValueAnimator.ofInt(((FrameLayout) changePasswordActivity.getCachedView(ResourceIds.access_button)).getMeasuredWidth(), (int) changePasswordActivity.getResources().getDimension(R.dimen.fab_size));
                                    animator.addUpdateListener(new FabAnimationListener(changePasswordActivity, passwordAnimationKind));
                                    animator.setDuration(250L);
                                    animator.start();
                                    ((CustomTextView) changePasswordActivity.getCachedView(ResourceIds.access_text)).animate().alpha(0.0f).setDuration(250L).setListener(new PasswordProgressShowListener(changePasswordActivity)).start();
                                }
                                CustomTextInputEditText customTextInputEditText = (CustomTextInputEditText) changePasswordActivity.getCachedView(ResourceIds.et_old_password);
                                Checks.checkNotNull(customTextInputEditText);
                                String oldPasswordText = String.valueOf(customTextInputEditText.getText());
                                // Trim leading and trailing whitespace
                                int length = oldPasswordText.length() - 1;
                                int start = 0;
                                boolean startFound = false;
                                // Scans from the front until a character above code 32 appears,
                                // then from the back. For "  abc " start moves 0 to 2, length
                                // moves 5 to 4, and subSequence(2, 5) gives "abc"; an
                                // all-whitespace input leaves start past length and yields an
                                // empty string.
                                while (start <= length) {
                                    boolean isWhitespace = Checks.compare((int) oldPasswordText.charAt(!startFound ? start : length), 32) <= 0;
                                    if (startFound) {
                                        if (!isWhitespace) {
                                            break;
                                        } else {
                                            length--;
                                        }
                                    } else if (isWhitespace) {
                                        start++;
                                    } else {
                                        startFound = true;
                                    }
                                }
                                String enteredOldPassword = oldPasswordText.subSequence(start, length + 1).toString();
                                FirebaseUser firebaseUser2 = changePasswordActivity.currentUser;
                                Checks.checkNotNull(firebaseUser2);
                                String email = firebaseUser2.getEmail();
                                Checks.checkNotNull(email);
                                // The trimmed old password and the user's email form the
                                // credential.
                                AuthCredential credential = EmailAuthProvider.getCredential(email, enteredOldPassword);
                                Checks.checkNotNullExpressionValue(credential, "getCredential(mUser!!.em\u2026!, enteredOldPasswordStr)");
                                FirebaseUser firebaseUser3 = changePasswordActivity.currentUser;
                                Checks.checkNotNull(firebaseUser3);
                                // addOnCompleteListener fires on success and on failure alike, so
                                // PasswordChangeListener with kind 0 has to handle both outcomes.
                                firebaseUser3.reauthenticate(credential).addOnCompleteListener(new PasswordChangeListener(changePasswordActivity, defaultKind));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            if (type == 4) {
                DisconnectActivity disconnectActivity = (DisconnectActivity) this.target;
                Checks.checkNotNullParameter(disconnectActivity, "this$0");
                // A finishing activity ignores the click entirely.
                if (disconnectActivity.isFinishing()) {
                    return;
                }
                // The shrink animation starts before the network and user checks, so it plays even
                // when a toast replaces the dialog.
                ValueAnimator animator = ValueAnimator.ofInt(disconnectActivity.accessButton.getMeasuredWidth(), (int) disconnectActivity.getResources().getDimension(R.dimen.fab_size));
                animator.addUpdateListener(new FabAnimationListener(disconnectActivity, disconnectAnimationKind));
                animator.setDuration(250L);
                animator.start();
                disconnectActivity.accessText.animate().alpha(0.0f).setDuration(250L).setListener(new DisconnectProgressListener(disconnectActivity)).start();
                // Whichever of the three outcomes runs, a UiActionRunnable of kind 9 is then
                // posted 1.5 s later on a new Handler that is also stored in the activity's
                // handler field.
                if (!NetworkMonitor.getInstance().isOnline()) {
                    Toast.makeText(disconnectActivity.activity, disconnectActivity.getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                } else if (disconnectActivity.currentUser == null || disconnectActivity.currentUser.getEmail() == null) {
                    Toast.makeText(disconnectActivity.activity, disconnectActivity.getString(R.string.something_wrong_mail_us), Toast.LENGTH_SHORT).show();
                } else {
                    // Confirming runs DisconnectDeleteCallback; the message text depends on
                    // whether CoupleHelper reports a connected partner.
                    GenericDialog genericDialog = new GenericDialog(disconnectActivity.activity, 2, new DisconnectDeleteCallback(disconnectActivity));
                    genericDialog.confirmText = disconnectActivity.getString(R.string.disconnect);
                    genericDialog.cancelText = disconnectActivity.getString(R.string.cancel);
                    if (CoupleHelper.isConnected()) {
                        String disconnectMessage = disconnectActivity.getString(R.string.disconnect_message);
                        Checks.checkNotNullExpressionValue(disconnectMessage, "getString(R.string.disconnect_message)");
                        // The disconnect message is formatted with two arguments, both the partner
                        // label, so a format with two placeholders shows that label twice.
                        String format = String.format(disconnectMessage, Arrays.copyOf(new Object[]{disconnectActivity.yourPartnerLabel, disconnectActivity.yourPartnerLabel}, 2));
                        Checks.checkNotNullExpressionValue(format, "format(format, *args)");
                        genericDialog.message = format;
                    } else {
                        String deleteMessage = disconnectActivity.getString(R.string.delete_user_message);
                        Checks.checkNotNullExpressionValue(deleteMessage, "getString(R.string.delete_user_message)");
                        genericDialog.message = deleteMessage;
                    }
                    genericDialog.show();
                }
                (disconnectActivity.handler = new Handler()).postDelayed(new UiActionRunnable(disconnectActivity, delayedActionKind), 1500L);
                return;
            }
            if (type == 5) {
                // Kind 5 records the choice on the activity and repaints the gender options.
                GenderSelectionActivity genderSelectionActivity = (GenderSelectionActivity) this.target;
                Checks.checkNotNullParameter(genderSelectionActivity, "this$0");
                // The colors are refreshed after the field changes so they reflect the new value.
                genderSelectionActivity.gender = 1;
                genderSelectionActivity.updateGenderColors();
                return;
            }
            // Kind 6 is the editor action and kind 7 the notepad; every other kind reaches the
            // settings branch.
            if (type != 6) {
                if (type != 7) {
                    SettingsActivity settingsActivity = (SettingsActivity) this.target;
                    Checks.checkNotNullParameter(settingsActivity, "this$0");
                    // passwordMode is -1 when no password is set and the stored mode otherwise;
                    // the hash is read straight from the app_password_hash preference.
                    int passwordMode = BaseConfig.getPrefs(settingsActivity).hasPassword() ? BaseConfig.getPrefs(settingsActivity).getPasswordMode() : -1;
                    String passwordHash = BaseConfig.getPrefs(settingsActivity).preferences.getString("app_password_hash", "");
                    Checks.checkNotNull(passwordHash);
                    // The SaveController is not kept; only its construction happens here, with
                    // PasswordProtectionToggle as its callback.
                    new SaveController(settingsActivity, passwordHash, passwordMode, new PasswordProtectionToggle(settingsActivity));
                    return;
                }
                NotepadActivity notepadActivity = (NotepadActivity) this.target;
                int noIndex = NotepadActivity.NO_INDEX;
                Checks.checkNotNullParameter(notepadActivity, "this$0");
                // The keyboard is hidden before the showing check, so even a blocked tap dismisses
                // it.
                KeyboardUtils.hideKeyboardFromFocus(notepadActivity.activity);
                Dialog tableDialog = notepadActivity.pendingDialog;
                // An already showing table dialog blocks a second one, so repeated taps never
                // stack dialogs.
                if (tableDialog != null && tableDialog.isShowing()) {
                    return;
                }
                // Storing the new dialog in pendingDialog lets the check above see it on the next
                // tap; a CallbackDispatcher of kind 18 is passed as its callback.
                notepadActivity.pendingDialog = new TableDialog(notepadActivity.activity, new CallbackDispatcher(notepadActivity, 18));
                KeyboardUtils.hideKeyboardFromFocus(notepadActivity.activity);
                Dialog dialog = notepadActivity.pendingDialog;
                Checks.checkNotNull(dialog);
                dialog.show();
                return;
            }
            // Kind 6 sends one formatting command to the editor's WebView.
            EditorAction editorAction = (EditorAction) this.target;
            Checks.checkNotNullParameter(editorAction, "$actionImageView");
            // Run the editor command matching the action's position in its enum
            switch (editorAction.action.ordinal()) {
                case 5:
                    // Each command is a JavaScript call evaluated in the editor's WebView; the
                    // null callback discards any return value.
                    editorAction.editor.webView.evaluateJavascript("javascript:bold()", null);
                    return;
                case 6:
                    editorAction.editor.webView.evaluateJavascript("javascript:italic()", null);
                    return;
                case 7:
                    editorAction.editor.webView.evaluateJavascript("javascript:underline()", null);
                    return;
                case 8:
                    editorAction.editor.webView.evaluateJavascript("javascript:subscript()", null);
                    return;
                case 9:
                    editorAction.editor.webView.evaluateJavascript("javascript:superscript()", null);
                    return;
                case 10:
                    editorAction.editor.webView.evaluateJavascript("javascript:strikethrough()", null);
                    return;
                case 11:
                    editorAction.editor.webView.evaluateJavascript("javascript:justifyLeft()", null);
                    return;
                case 12:
                    editorAction.editor.webView.evaluateJavascript("javascript:justifyCenter()", null);
                    return;
                case 13:
                    editorAction.editor.webView.evaluateJavascript("javascript:justifyRight()", null);
                    return;
                case 14:
                    editorAction.editor.webView.evaluateJavascript("javascript:justifyFull()", null);
                    return;
                case 15:
                    editorAction.editor.webView.evaluateJavascript("javascript:insertOrderedList()", null);
                    return;
                case 16:
                    editorAction.editor.webView.evaluateJavascript("javascript:insertUnorderedList()", null);
                    return;
                case 17:
                    editorAction.editor.webView.evaluateJavascript("javascript:indent()", null);
                    return;
                case 18:
                    editorAction.editor.webView.evaluateJavascript("javascript:outdent()", null);
                    return;
                case 23:
                    editorAction.editor.webView.evaluateJavascript("javascript:insertHorizontalRule()", null);
                    return;
                case 24:
                    editorAction.editor.webView.evaluateJavascript("javascript:formatBlock('pre')", null);
                    return;
                default:
                    return;
            }
        }
        // Kind 1 toggles the file picker checkbox and animates it to the new state.
        SmoothCheckBox smoothCheckBox = (SmoothCheckBox) this.target;
        SmoothCheckBox.Companion companion2 = SmoothCheckBox.companion;
        Checks.checkNotNullParameter(smoothCheckBox, "this$0");
        // toggle flips isChecked first, so the branch below animates toward the new state;
        // isAnimating and progress are reset so that animation starts from zero.
        smoothCheckBox.toggle();
        smoothCheckBox.isAnimating = false;
        smoothCheckBox.progress = 0.0f;
        if (smoothCheckBox.isChecked) {
            smoothCheckBox.animateChecked();
        } else {
            smoothCheckBox.animateUnchecked();
        }
    }
}
