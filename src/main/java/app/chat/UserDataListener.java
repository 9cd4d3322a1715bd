/*
 * Completes the partner profile fetch started by ConnectionCallback: a successful read of an
 * existing document sets the userData flag and refreshes the connection view.
 */
package app.chat;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.alravio.withu.model.User;

import app.ui.AppPrefs;

public class UserDataListener implements OnCompleteListener<DocumentSnapshot> {

    public final String email;
    public final ConnectionFragment fragment;

    public UserDataListener(final ConnectionFragment fragment, final String email) {
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            final DocumentSnapshot snapshot = task.getResult();

            if (snapshot != null && snapshot.exists()) {
                AppPrefs.putBooleanPref("userData", true);

                // A User is built from the snapshot only when the store has no entry for this
                // email; failed or missing reads change nothing.
                if (fragment.userStore.getUserByEmail(email) == null) {
                    new User(snapshot);
                }

                fragment.refreshConnectionView();
            }
        }
    }
}
