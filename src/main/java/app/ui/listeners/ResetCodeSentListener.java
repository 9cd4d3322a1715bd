package app.ui.listeners;

import com.alravio.withu.R;
import com.alravio.withu.ui.activities.ForgotPasswordActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.dialog.GenericDialog;

/**
 * The answer to a password reset request: the button comes back either way; on success a dialog
 * names the address the reset link went to and OK returns to sign-in, on failure the reason is
 * shown and the form stays for another try.
 */
public final class ResetCodeSentListener implements OnCompleteListener<Void> {
    public final ForgotPasswordActivity activity;
    public final String email;

    public ResetCodeSentListener(ForgotPasswordActivity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (activity.isFinishing()) {
            return;
        }
        activity.resetAccessButton();
        final boolean sent = task.isSuccessful();
        GenericDialog dialog = new GenericDialog(activity, 1, new GenericDialog.GenericDialogListener() {
            @Override
            public void onConfirm(boolean confirmed) {
                if (sent) {
                    activity.finish();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        if (sent) {
            dialog.message = activity.getString(R.string.reset_link_sent, email);
        } else {
            dialog.setIconForFlags(2);
            dialog.message = activity.getString(R.string.unable_email);
        }
        dialog.confirmText = activity.getString(R.string.ok);
        dialog.show();
    }
}
