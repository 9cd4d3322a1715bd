package app.chat;

import app.callback.ConnectionCallback;

/**
 * Buttons of the "delete connection request" dialog: delete removes the couple document, cancel
 * puts the card back (both through ConnectionDialogListener).
 */
public class DeleteConnectionDialogListener implements ConnectionCallback {

    public final ConnectionFragment fragment;

    public DeleteConnectionDialogListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnect() {
        new ConnectionDialogListener(fragment).onDelete();
    }

    @Override
    public void onCancel() {
        new ConnectionDialogListener(fragment).onAccept();
    }
}
