/*
 * Handles the second chained query: for each existing document with a usable user_two_email, it
 * fetches that user by email with the document's connection flag, then refreshes
 * ConnectionFragment's empty view once.
 */
package app.chat;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import app.emoticon.MediaFiles;

/**
 * Listener for checking user_two more details
 */
public class UserTwoConnectionListener implements OnCompleteListener<QuerySnapshot> {
    public final ConnectionFragment connectionFragment;


    public UserTwoConnectionListener(ConnectionFragment connectionFragment) {
        this.connectionFragment = connectionFragment;
    }

    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        if (task.isSuccessful() && task.getResult()!=null) {
            if (task.getResult().getDocuments().isEmpty()) {
            } else {
                for (DocumentSnapshot document : task.getResult().getDocuments()) {
                    if (document!=null && document.exists()) {
                        if(document.getString("user_two_email")!=null) {
                            String user_two_email = document.getString("user_two_email");
                            if (MediaFiles.isValidString(user_two_email)) {
                                Query query = connectionFragment.usersRef.whereEqualTo("email", user_two_email);
                                // A missing connection field counts as false.
                                connectionFragment.fetchUsers(query, document.getBoolean("connection")!=null ? document.getBoolean("connection") : false);

                            }
                        }
                    }
                }
            }
        }
        // Runs whether the task succeeded, failed or returned nothing, so the empty view is
        // refreshed at the end of every chain.
        connectionFragment.updateEmptyView();
    }
}
