/*
 * Handles the first of two chained Firestore queries for ConnectionFragment. For each existing
 * document with a usable user_one_email, it fetches that user by email together with the
 * document's connection flag. Afterward it always queries couplesRef for documents whose
 * user_one_email equals userEmail and passes the result to UserTwoConnectionListener, with
 * ConnectionFailureListener2 handling failure.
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
 * Listener for checking user_one more details
 */
public class UserOneConnectionListener implements OnCompleteListener<QuerySnapshot> {
    public final ConnectionFragment connectionFragment;
    /**
     * Used only for the follow-up couplesRef query, not for matching the documents handled here.
     */
    public final String userEmail;


    public UserOneConnectionListener(ConnectionFragment connectionFragment, String email) {
        this.connectionFragment = connectionFragment;
        this.userEmail=email;
    }

    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        // A failed or empty result skips the fetches but still falls through to the follow-up
        // query.
        if (task.isSuccessful() && task.getResult()!=null) {
            if (task.getResult().getDocuments().isEmpty()) {
            } else {
                for (DocumentSnapshot document : task.getResult().getDocuments()) {
                    if (document!=null && document.exists()) {
                        if(document.getString("user_one_email")!=null) {
                            String user_one_email = document.getString("user_one_email");
                            if (MediaFiles.isValidString(user_one_email)) {
                                Query query = connectionFragment.usersRef.whereEqualTo("email", user_one_email);
                                // A missing connection field counts as false.
                                connectionFragment.fetchUsers(query, document.getBoolean("connection")!=null ? document.getBoolean("connection") : false);

                            }
                        }
                    }
                }
            }
        }
        // Runs after every completion, successful or not, so the second query always starts.
        connectionFragment.couplesRef.whereEqualTo("user_one_email", userEmail).get().addOnCompleteListener(new UserTwoConnectionListener(connectionFragment)).addOnFailureListener(new ConnectionFailureListener2(connectionFragment));
    }
}
