/*
 * Handles completion of login-screen Firebase tasks, with the mode chosen at construction
 * selecting the flow. Mode 0 and every mode other than 1 handle a sign-in result: success marks
 * that a user exists and rechecks the current user, while failure shows an error message specific
 * to that mode. Mode 1, on success, writes the signed-in user's document to the users collection
 * and hands the rest of the flow to that write's completion and failure listeners.
 */
package app.ui.listeners;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.alravio.withu.R;
import com.alravio.withu.ui.activities.LoginActivity;

import java.util.HashMap;

import network.NetworkMonitor;
import app.resource.ResourceIds;
import runtime.Checks;

public final class LoginCompleteListener implements OnCompleteListener {
    private final LoginActivity activity;
    /**
     * 0, 1 or any other value; see onComplete for the flow each one selects.
     */
    private final int mode;

    public LoginCompleteListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task task) {
        switch (mode) {
            case 0:
                LoginActivity activity = this.activity;
                Checks.checkNotNullParameter(activity, "this$0");
                Checks.checkNotNullParameter(task, "task");
                // On success checkCurrentUser continues the login; on failure only the error
                // dialog is shown, and this branch does not call resetLoadingState.
                if (task.isSuccessful()) {
                    activity.hasUser = true;
                    activity.checkCurrentUser();
                    return;
                }
                String string = activity.getString(R.string.google_auth_failed);
                Checks.checkNotNullExpressionValue(string, "getString(R.string.google_auth_failed)");
                activity.showErrorDialog(string);
                return;
            case 1:
                LoginActivity activity2 = this.activity;
                Checks.checkNotNullParameter(activity2, "this$0");
                Checks.checkNotNullParameter(task, "task");
                if (task.isSuccessful()) {
                    LinearLayoutCompat ll_root = (LinearLayoutCompat) activity2.getCachedView(ResourceIds.rootLayout);
                    Checks.checkNotNull(ll_root);
                    // The success snackbar is shown before the current user is checked, so it
                    // appears even when the next step fails.
                    Snackbar.make(ll_root, activity2.getString(R.string.success_message), Snackbar.LENGTH_LONG).show();
                    FirebaseAuth firebaseAuth = activity2.auth;
                    Checks.checkNotNull(firebaseAuth);
                    FirebaseUser currentUser = firebaseAuth.getCurrentUser();
                    // With no user or no email there is nothing to write, so the flow stops here
                    // with a generic error.
                    if (currentUser == null || currentUser.getEmail() == null) {
                        activity2.resetLoadingState();
                        String string2 = activity2.getString(R.string.something_went_wrong);
                        Checks.checkNotNullExpressionValue(string2, "getString(R.string.something_went_wrong)");
                        activity2.showErrorDialog(string2);
                    } else if (NetworkMonitor.getInstance().isConnected()) {
                        // This map always holds availability and email; anniversary is added only
                        // when above 1000, so a value of 0 leaves the field out.
                        HashMap hashMap = new HashMap();
                        hashMap.put("availability", "available");
                        String email = currentUser.getEmail();
                        Checks.checkNotNull(email);
                        hashMap.put("email", email);
                        long j = activity2.anniversary;
                        if (j > 1000) {
                            hashMap.put("anniversary", Long.valueOf(j));
                        }
                        LinearLayoutCompat ll_root2 = (LinearLayoutCompat) activity2.getCachedView(ResourceIds.rootLayout);
                        Checks.checkNotNull(ll_root2);
                        Snackbar.make(ll_root2, activity2.getString(R.string.creating_user), Snackbar.LENGTH_LONG).show();
                        // The collection reference is kept on the activity, where
                        // LoginUserCompleteListener later reads it for the token update and the
                        // document fetch.
                        activity2.usersCollection = FirebaseFirestore.getInstance().collection("users");
                        CollectionReference collectionReference = activity2.usersCollection;
                        Checks.checkNotNull(collectionReference);
                        // On completion LoginCompleteListener2 mode 1 continues the flow; on
                        // failure LoginFailureListener mode 1 handles it.
                        collectionReference.document(currentUser.getUid()).set(hashMap).addOnCompleteListener(new LoginCompleteListener2(activity2, currentUser, 1)).addOnFailureListener(activity2.context, new LoginFailureListener(activity2, 1));
                        return;
                    } else {
                        // With no connection nothing is written and the no-internet error is
                        // shown.
                        activity2.resetLoadingState();
                        String string3 = activity2.getString(R.string.no_internet_);
                        Checks.checkNotNullExpressionValue(string3, "getString(R.string.no_internet_)");
                        activity2.showErrorDialog(string3);
                    }
                } else {
                    // Any failure of the incoming task is reported with this one message, whatever
                    // its cause.
                    String string4 = activity2.getString(R.string.error_sid_exists);
                    Checks.checkNotNullExpressionValue(string4, "getString(R.string.error_sid_exists)");
                    activity2.showErrorDialog(string4);
                }
                // Runs on every mode-1 path except the one that starts the document write, which
                // leaves the loading state to that write's listeners.
                activity2.resetLoadingState();
                return;
            default:
                LoginActivity activity3 = this.activity;
                Checks.checkNotNullParameter(activity3, "this$0");
                Checks.checkNotNullParameter(task, "task");
                // Same as mode 0, except that failure also resets the loading state before the
                // error is shown.
                if (task.isSuccessful()) {
                    activity3.hasUser = true;
                    activity3.checkCurrentUser();
                    return;
                }
                activity3.resetLoadingState();
                String string5 = activity3.getString(R.string.facebook_auth_failed);
                Checks.checkNotNullExpressionValue(string5, "getString(R.string.facebook_auth_failed)");
                activity3.showErrorDialog(string5);
                return;
        }
    }
}
