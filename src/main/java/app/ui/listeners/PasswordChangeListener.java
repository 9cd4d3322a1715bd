/*
 * Completion listener for a two-step password change. Mode 0 handles the check of the current
 * password and, if it passed, starts updatePassword with a mode 1 listener, which reports the
 * final outcome. The new password is read from the confirm field with surrounding whitespace
 * removed. Every outcome except a passed check calls showAccessGranted and shows its message
 * through showErrorDialog, the success message included.
 */
package app.ui.listeners;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.alravio.withu.R;
import com.alravio.withu.modules.customviews.CustomTextInputEditText;
import com.alravio.withu.ui.activities.ChangePasswordActivity;

public final class PasswordChangeListener implements OnCompleteListener {
    public final int mode;
    public final ChangePasswordActivity activity;

    public PasswordChangeListener(ChangePasswordActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task task) {
        switch (mode) {
            case 0:
                onPasswordVerified(activity, task);
                break;
            default:
                onPasswordChanged(activity, task);
                break;
        }
    }

    private static void onPasswordVerified(ChangePasswordActivity activity, Task task) {
        if (task.isSuccessful()) {
            AppCompatEditText confirmField = (CustomTextInputEditText) activity.getCachedView(R.id.et_confirm_pass);
            String text = String.valueOf(confirmField.getText());
            int end = text.length() - 1;
            int start = 0;
            boolean startFound = false;
            // trims whitespace from both ends
            while (start <= end) {
                // Characters up to ' ' count as whitespace, control characters included. For
                // example, "  ab " gives start 2, end 3 and the password "ab"; an all-blank or
                // empty field leaves start past end, which gives an empty string.
                boolean isSpace = text.charAt(!startFound ? start : end) <= ' ';
                if (!startFound) {
                    if (!isSpace) {
                        startFound = true;
                    } else {
                        ++start;
                    }
                } else {
                    if (!isSpace) {
                        break;
                    }
                    --end;
                }
            }
            String newPassword = text.subSequence(start, end + 1).toString();
            FirebaseUser user = activity.currentUser;
            user.updatePassword(newPassword).addOnCompleteListener(new PasswordChangeListener(activity, 1));
        } else {
            // A failed check clears the fields before asking for the correct current password.
            activity.showAccessGranted();
            activity.resetFields();
            String message = activity.getString(R.string.enter_correct_current_password);
            activity.showErrorDialog(message);
        }
    }

    private static void onPasswordChanged(ChangePasswordActivity activity, Task task) {
        activity.showAccessGranted();
        // Only a successful update clears the fields; on failure the entered text stays for
        // another try.
        if (task.isSuccessful()) {
            activity.resetFields();
            String message = activity.getString(R.string.password_successfully_updated);
            activity.showErrorDialog(message);
        } else {
            String message = activity.getString(R.string.something_went_wrong);
            activity.showErrorDialog(message);
        }
    }
}
