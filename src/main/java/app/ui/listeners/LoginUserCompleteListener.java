/*
 * Chains three Firebase task completions for a signed-in user, selected by mode and all working
 * through the activity's usersCollection. Mode 0 takes a string result and writes it to the user's
 * document as the token field, then passes on to mode 1. Once that write succeeds, mode 1 fetches
 * the user's document and passes the result to mode 2. Every other mode reads the fetched document
 * and either saves the user locally and navigates on, or reports an error. Each step creates the
 * next listener with the same activity and user.
 */
package app.ui.listeners;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.alravio.withu.ui.activities.LoginActivity;

import app.emoticon.MediaFiles;
import app.resource.ResourceIds;
import app.ui.AppPrefs;
import runtime.Checks;

public final class LoginUserCompleteListener implements OnCompleteListener {
    private final LoginActivity activity;
    private final int mode;
    /**
     * The Firebase user whose uid names the document in the users collection; the final step also
     * deletes this account when no document exists.
     */
    private final FirebaseUser user;

    public LoginUserCompleteListener(LoginActivity activity, FirebaseUser user, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public final void onComplete(Task task) {
        switch (mode) {
            case 0:
                LoginActivity activity = this.activity;
                FirebaseUser user = this.user;
                Checks.checkNotNullParameter(activity, "this$0");
                Checks.checkNotNullParameter(user, "$mUser");
                Checks.checkNotNullParameter(task, "task");
                // A failed task, an invalid string, a finishing activity or a missing collection
                // makes mode 0 return without any dialog or loading-state change.
                if (task.isSuccessful()) {
                    String str = (String) task.getResult();
                    if (!activity.isFinishing() && MediaFiles.isValidString(str) && activity.usersCollection != null) {
                        // Completion goes to mode 1 and failure to LoginErrorListener mode 2, both
                        // tied to the activity's context.
                        activity.usersCollection.document(user.getUid()).update("token", str).addOnCompleteListener(activity.context, new LoginUserCompleteListener(activity, user, 1)).addOnFailureListener(activity.context, new LoginErrorListener(activity, 2));
                        return;
                    }
                    return;
                }
                return;
            case 1:
                LoginActivity activity2 = this.activity;
                FirebaseUser user2 = this.user;
                Checks.checkNotNullParameter(activity2, "this$0");
                Checks.checkNotNullParameter(user2, "$mUser");
                Checks.checkNotNullParameter(task, "task");
                if (task.isSuccessful()) {
                    // Without a users collection the document cannot be fetched, so the flow ends
                    // with a no-user-found error.
                    if (activity2.usersCollection != null) {
                        LinearLayoutCompat ll_root = (LinearLayoutCompat) activity2.getCachedView(ResourceIds.rootLayout);
                        Checks.checkNotNull(ll_root);
                        Snackbar.make(ll_root, activity2.getString(R.string.fetching_details), Snackbar.LENGTH_LONG).show();
                        CollectionReference collectionReference = activity2.usersCollection;
                        Checks.checkNotNull(collectionReference);
                        // The completion listener is registered with the activity, so the Task API
                        // drops it if the activity stops before the fetch completes.
                        collectionReference.document(user2.getUid()).get().addOnCompleteListener(activity2, new LoginUserCompleteListener(activity2, user2, 2));
                    } else {
                        activity2.resetLoadingState();
                        String string = activity2.getString(R.string.no_user_found);
                        Checks.checkNotNullExpressionValue(string, "getString(R.string.no_user_found)");
                        activity2.showErrorDialog(string);
                    }
                } else {
                    // A failed token write ends the flow with a generic error.
                    activity2.resetLoadingState();
                    String string2 = activity2.getString(R.string.something_went_wrong);
                    Checks.checkNotNullExpressionValue(string2, "getString(R.string.something_went_wrong)");
                    activity2.showErrorDialog(string2);
                }
                return;
            default:
                LoginActivity activity3 = this.activity;
                FirebaseUser user3 = this.user;
                Checks.checkNotNullParameter(activity3, "this$0");
                Checks.checkNotNullParameter(user3, "$eUser");
                Checks.checkNotNullParameter(task, "task");
                // All three must hold: a successful task, a non-null snapshot and an existing
                // document.
                if (task.isSuccessful() && task.getResult() != null && ((DocumentSnapshot) task.getResult()).exists()) {
                    DocumentSnapshot documentSnapshot = (DocumentSnapshot) task.getResult();
                    if (documentSnapshot == null || !documentSnapshot.exists()) {
                        user3.delete();
                        activity3.resetLoadingState();
                        String string3 = activity3.getString(R.string.no_user_found);
                        Checks.checkNotNullExpressionValue(string3, "getString(R.string.no_user_found)");
                        activity3.showErrorDialog(string3);
                        TabLayout tabLayout = (TabLayout) activity3.getCachedView(ResourceIds.tabs);
                        Checks.checkNotNull(tabLayout);
                        TabLayout.Tab tabAt = tabLayout.getTabAt(1);
                        Checks.checkNotNull(tabAt);
                        tabAt.select();
                        return;
                    }
                    // The userData flag and the user's email are saved in preferences before
                    // navigateAfterLogin is called.
                    AppPrefs.putBooleanPref("userData", true);
                    User user4 = new User(documentSnapshot);
                    AppPrefs.putStringPref("mineEmail", user4.getEmail());
                    activity3.navigateAfterLogin(user4);
                    return;
                }
                // A failed fetch reports an error and keeps the auth user. A missing document
                // deletes the new auth user and reports no user found. The tab at index 1 is then
                // selected.
                if (!task.isSuccessful()) {
                    activity3.resetLoadingState();
                    String string5 = activity3.getString(R.string.something_went_wrong);
                    Checks.checkNotNullExpressionValue(string5, "getString(R.string.something_went_wrong)");
                    activity3.showErrorDialog(string5);
                    return;
                }
                // Here the task succeeded but the snapshot was null or absent, so the auth account
                // is deleted before the error is shown.
                user3.delete();
                activity3.resetLoadingState();
                String string4 = activity3.getString(R.string.no_user_found);
                Checks.checkNotNullExpressionValue(string4, "getString(R.string.no_user_found)");
                activity3.showErrorDialog(string4);
                TabLayout tabLayout2 = (TabLayout) activity3.getCachedView(ResourceIds.tabs);
                Checks.checkNotNull(tabLayout2);
                TabLayout.Tab tabAt2 = tabLayout2.getTabAt(1);
                Checks.checkNotNull(tabAt2);
                tabAt2.select();
                return;
        }
    }
}
