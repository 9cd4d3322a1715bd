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

/**
 * Result of looking for a request this user (user_one) already sent to the swiped user. Found:
 * a declined card asks to delete it, an accepted one asks to confirm (as user_one), else the user
 * waits for the partner. Not found: a right swipe sends a new request.
 */
public class SentRequestCompleteListener implements OnCompleteListener<QuerySnapshot> {

    public final ConnectionFragment fragment;
    public final boolean fromRequestDialog;
    public final User user;

    public SentRequestCompleteListener(ConnectionFragment fragment, boolean fromRequestDialog, User user) {
        this.fragment = fragment;
        this.fromRequestDialog = fromRequestDialog;
        this.user = user;
    }

    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        if (task.isSuccessful() && task.getResult() != null && !task.getResult().getDocuments().isEmpty()) {
            DocumentSnapshot snapshot = task.getResult().getDocuments().get(0);
            fragment.connectionId = snapshot.getId();
            fragment.partnerName = snapshot.getString("user_two_email");
            fragment.partnerUid = snapshot.getString("user_two_uid");
            if (fromRequestDialog) {
                ConnectionFragment.showDeleteDialog(fragment);
            } else if (MediaFiles.isValidString(fragment.partnerUid)) {
                ConnectionFragment.showAcceptDialog(fragment, "user_one_uid", 1);
            } else {
                fragment.emptyState = 5;
                if (fragment.isAdded())
                    Snackbar.make(fragment.mainContent, fragment.getString(R.string.connection_found) + " " + user.getLoveName(), Snackbar.LENGTH_SHORT).show();
            }
        } else if (task.isSuccessful() && !fromRequestDialog) {
            ConnectionFragment.sendConnectionRequest(fragment, user);
        }
        fragment.updateEmptyView();
    }
}
