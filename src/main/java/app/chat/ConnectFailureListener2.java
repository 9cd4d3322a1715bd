/*
 * Firestore failure callback for the partner's user-document fetch; on failure it redraws the
 * fragment's empty or card view through updateEmptyView.
 */
package app.chat;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public class ConnectFailureListener2 implements OnFailureListener {
    public final ConnectionFragment fragment;

    public ConnectFailureListener2(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        fragment.updateEmptyView();
    }
}
