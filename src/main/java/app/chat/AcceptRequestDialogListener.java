/*
 * Handles the accept-request dialog for one fragment, field key and position. Confirm first closes
 * the confirm dialog. Offline, it warns the user and puts the card back as cancel does. Online, it
 * shows the loading dialog and runs the success step of the chat package's ConnectionCallback with
 * the same key and position.
 */
package app.chat;

import com.google.android.material.snackbar.Snackbar;
import com.alravio.withu.R;

import app.callback.ConnectionCallback;
import network.NetworkMonitor;

/**
 * Buttons of the "accept love request" dialog. Confirm writes the connection through
 * ConnectionCallback with this user's uid field and position; cancel puts the card back.
 */
public class AcceptRequestDialogListener implements ConnectionCallback {

    public final ConnectionFragment fragment;
    public final String fieldKey;
    public final int position;

    public AcceptRequestDialogListener(ConnectionFragment fragment, String fieldKey, int position) {
        this.fragment = fragment;
        this.fieldKey = fieldKey;
        this.position = position;
    }

    @Override
    public void onConnect() {
        if (fragment.confirmDialog != null && fragment.confirmDialog.isShowing())
            fragment.confirmDialog.dismiss();
        // Offline, no connection is written, and the card goes back exactly as in onCancel.
        if (!NetworkMonitor.getInstance().isConnected()) {
            // getString needs an attached fragment, so the snackbar is skipped once the fragment
            // is detached.
            if (fragment.isAdded())
                Snackbar.make(fragment.mainContent, fragment.getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            new ConnectionDialogListener(fragment).onAccept();
            return;
        }
        if (fragment.loadingDialog != null && !fragment.loadingDialog.isShowing())
            fragment.loadingDialog.show();
        // Written in full because this is app.chat.ConnectionCallback, not the imported
        // app.callback interface this class implements.
        new app.chat.ConnectionCallback(fragment, fieldKey, position).onSuccess();
    }

    @Override
    public void onCancel() {
        new ConnectionDialogListener(fragment).onAccept();
    }
}
