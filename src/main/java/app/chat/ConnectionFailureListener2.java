/*
 * Handles a failed Task by refreshing the ConnectionFragment's empty view.
 */
package app.chat;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public class ConnectionFailureListener2 implements OnFailureListener {
    public final ConnectionFragment connectionFragment;

    public ConnectionFailureListener2(ConnectionFragment connectionFragment) {
        this.connectionFragment = connectionFragment;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // The exception is not inspected; every failure leads to the same refresh.
        connectionFragment.updateEmptyView();
    }
}
