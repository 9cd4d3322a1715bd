/*
 * Task failure callback that only refreshes the owning ConnectionFragment's empty view; the
 * exception itself is ignored.
 */
package app.chat;

import com.google.android.gms.tasks.OnFailureListener;

public class ConnectionFailureListener implements OnFailureListener {

    public final ConnectionFragment fragment;

    public ConnectionFailureListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Exception e) {
        fragment.updateEmptyView();
    }
}
