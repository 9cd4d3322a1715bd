/*
 * Carries out the accept and delete choices of a ConnectionFragment's connection prompt, working
 * directly on that fragment's public dialog, Firestore reference and empty view.
 */
package app.chat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.alravio.withu.R;

import callbacks.ConnectionCallback;

public class ConnectionDialogListener implements ConnectionCallback {

    public final ConnectionFragment fragment;

    public ConnectionDialogListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAccept() {
        // Both paths close the prompt first; the null and isShowing checks let them run when no
        // dialog was built or it was already dismissed.
        if (fragment.confirmDialog != null && fragment.confirmDialog.isShowing())
            fragment.confirmDialog.dismiss();
        ConnectionFragment.rewindToLastCard(fragment);
        fragment.updateEmptyView();
    }

    @Override
    public void onDelete() {
        if (fragment.confirmDialog != null && fragment.confirmDialog.isShowing())
            fragment.confirmDialog.dismiss();

        fragment.couplesRef.document(fragment.connectionId).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The delete finishes asynchronously, so the fragment may have left its activity
                // by then, and getString needs it attached.
                if (!fragment.isAdded())
                    return;
                Snackbar.make(fragment.mainContent, fragment.getString(R.string.connection_delete), Snackbar.LENGTH_SHORT).show();
                fragment.updateEmptyView();
            }
        });
    }
}
