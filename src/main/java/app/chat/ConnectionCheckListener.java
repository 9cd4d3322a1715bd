/*
 * Handles a Firestore query result about a connection. The id and fields of the first document are
 * copied into the fragment, and the next step depends on that data. When fromRequest is set, the
 * delete dialog is shown. Otherwise an accept dialog appears if the partner uid is valid and
 * connected is true, and a snackbar appears if not. If no document is found or the query fails, a
 * new connection request is sent, but only when fromRequest is false. The fragment's empty view is
 * refreshed at the end, except when the fragment is no longer added.
 */
package app.chat;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.alravio.withu.R;
import com.alravio.withu.model.User;
import app.emoticon.MediaFiles;

public class ConnectionCheckListener implements OnCompleteListener<QuerySnapshot> {
    public final boolean fromRequest;
    public final User user;
    public final ConnectionFragment fragment;

    public ConnectionCheckListener(ConnectionFragment fragment, boolean fromRequest, User user) {
        this.fragment = fragment;
        this.fromRequest = fromRequest;
        this.user = user;
    }

    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> connTask) {
        if (connTask != null && fragment.getActivity() != null && connTask.isSuccessful() && connTask.getResult() != null && connTask.getResult().getDocuments() != null && !connTask.getResult().getDocuments().isEmpty()) {
            fragment.showToolbar();
            DocumentSnapshot doc = connTask.getResult().getDocuments().get(0);
            if (doc != null && doc.exists()) {
                fragment.connectionId = doc.getId();
                fragment.partnerName = doc.getString("user_two_email");
                fragment.partnerUid = doc.getString("user_two_uid");
                // Firestore returns null for a missing boolean field, which is treated here as not
                // connected.
                fragment.connected = doc.getBoolean("connection") != null ? doc.getBoolean("connection") : false;
                // Nothing further happens unless both the partner email and the document id are
                // valid strings.
                if (MediaFiles.isValidString(fragment.partnerName) && MediaFiles.isValidString(fragment.connectionId)) {
                    if (fromRequest) ConnectionFragment.showDeleteDialog(fragment);
                    else if (MediaFiles.isValidString(fragment.partnerUid) && fragment.connected) ConnectionFragment.showAcceptDialog(fragment, "user_one_uid", 1);
                    else {
                        // Returning here skips the snackbar and updateEmptyView, because getString
                        // and the snackbar need an attached fragment.
                        if (!fragment.isAdded()) return;
                        fragment.emptyState = 5;
                        Snackbar.make(fragment.mainContent, fragment.getString(R.string.connection_found) + " " + user.getLoveName(), Snackbar.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (!fromRequest) ConnectionFragment.sendConnectionRequest(fragment, user);
            }
        } else {
            if (!fromRequest) ConnectionFragment.sendConnectionRequest(fragment, user);
        }
        fragment.updateEmptyView();
    }
}
