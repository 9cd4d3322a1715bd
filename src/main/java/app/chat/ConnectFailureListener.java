/*
 * When the task fails, tells the ConnectionFragment to refresh its empty view.
 */
package app.chat;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public class ConnectFailureListener implements OnFailureListener {
    public final ConnectionFragment fragment;

    public ConnectFailureListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        fragment.updateEmptyView();
    }
}
