/*
 * Closes the ConnectionFragment's loading dialog when a task fails; the null and isShowing checks
 * do nothing if the dialog was never created or is already closed.
 */
package app.chat;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public class DismissDialogFailureListener implements OnFailureListener {
    public final ConnectionFragment fragment;

    public DismissDialogFailureListener(final ConnectionFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing())
            fragment.loadingDialog.dismiss();
    }
}
