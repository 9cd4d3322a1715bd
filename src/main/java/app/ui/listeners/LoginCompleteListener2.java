/*
 * Handles completion of login-time Firestore tasks, with mode choosing one of three flows for the
 * same LoginActivity and FirebaseUser. Mode 0 searches a query result for the document whose id
 * matches the user's uid. If one is found, it records that user data exists and requests the
 * messaging token for the next step; otherwise it asks the activity to save the user. Mode 1 and
 * the default react to a task finishing. On success they reset the request flags and register the
 * push token. On failure they clear the loading state and report an error, mode 1 with a snackbar
 * and the default with a dialog.
 */
package app.ui.listeners;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alravio.withu.R;
import com.alravio.withu.ui.activities.LoginActivity;

import java.util.List;

import app.ui.AppPrefs;
import resources.ResourceIds;

final public class LoginCompleteListener2 implements OnCompleteListener {
    /**
     * 0 selects the user lookup, 1 the snackbar-on-failure flow, and any other value the
     * dialog-on-failure flow that also updates the email.
     */
    public final int mode;
    public final LoginActivity activity;
    /**
     * User whose uid is matched in mode 0 and whose push token is registered on success.
     */
    public final FirebaseUser user;

    public LoginCompleteListener2(LoginActivity activity, FirebaseUser user, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onComplete(Task task) {
        switch(mode) {
            case 0:
                final LoginActivity activity = this.activity;
                final FirebaseUser user = this.user;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(task, "task");
                // A failed task, a null result or an empty result all fall through to
                // saveUserToFirestore.
                if (task.isSuccessful() && task.getResult() != null
                        && !((QuerySnapshot) task.getResult()).getDocuments().isEmpty()) {
                    List<DocumentSnapshot> snapshots
                            = ((QuerySnapshot) task.getResult()).getDocuments();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(snapshots, "task.result.documents");
                    // The ref holds the matching document so it can be passed to the token
                    // listener below.
                    kotlin.jvm.internal.Ref.ObjectRef ref5 = new kotlin.jvm.internal.Ref.ObjectRef();
                    if (!snapshots.isEmpty()) {
                        for (DocumentSnapshot dSnapshot : snapshots) {
                            if (dSnapshot != null && dSnapshot.exists()
                                    && kotlin.text.StringsKt.equals(dSnapshot.getId(),
                                    user.getUid(), false)) {
                                ref5.element = dSnapshot;
                                break;
                            }
                        }
                        // If no document has the user's uid, the user is saved and this listener
                        // returns without touching the token.
                        if (ref5.element == null || !((DocumentSnapshot)
                                ref5.element).exists()) {
                            activity.saveUserToFirestore();
                            return;
                        }
                        // When the activity has no context or is finishing, nothing is shown, the
                        // token is not requested and userData is not recorded.
                        if (activity.context != null && !activity.isFinishing()) {
                            AppPrefs.putBooleanPref("userData", true);
                            LinearLayoutCompat rootView
                                    = (LinearLayoutCompat) activity.getCachedView(ResourceIds.rootLayout);
                            kotlin.jvm.internal.Intrinsics.checkNotNull(rootView);
                            Snackbar.make(rootView, activity.getString(R.string.searching_for_love_connection), Snackbar.LENGTH_LONG).show();
                            // The token task's completion goes to j_2 with the activity, the user,
                            // the matched document and 2. A token failure goes to
                            // LoginFailureListener mode 0, which resets loading and shows the
                            // error dialog.
                            Task tokenTask=
                                    FirebaseMessaging.getInstance().getToken();
                            tokenTask
                                    .addOnCompleteListener(
                                            new com.google.firebase.firestore.remote.j_2(
                                                    activity,
                                                    user,
                                                    ref5,
                                                    2))
                                    .addOnFailureListener(
                                            new LoginFailureListener(
                                                    activity,
                                                    0));
                        }
                    } else {
                        activity.saveUserToFirestore();
                        return;
                    }
                } else {
                    activity.saveUserToFirestore();
                }
                break;
            case 1:
                final LoginActivity loginActivity2 = this.activity;
                final FirebaseUser user2 = this.user;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loginActivity2, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(task, "task");
                if (task.isSuccessful()) {
                    // Success records that user data exists and clears both request flags before
                    // the push token is registered.
                    AppPrefs.putBooleanPref("userData", true);
                    AppPrefs.putBooleanPref("requestSent", false);
                    AppPrefs.putBooleanPref("requestAccepted", false);
                    loginActivity2.registerPushToken(user2);
                } else {
                    loginActivity2.resetLoadingState();
                    LinearLayoutCompat rootView = (LinearLayoutCompat) loginActivity2.getCachedView(ResourceIds.rootLayout);
                    kotlin.jvm.internal.Intrinsics.checkNotNull(rootView);
                    Snackbar.make(rootView, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                }
                break;
            default:
                final LoginActivity loginActivity3 = this.activity;
                final FirebaseUser user3 = this.user;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loginActivity3, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(user3, "$pUser");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(task, "task");
                if (task.isSuccessful()) {
                    AppPrefs.putBooleanPref("userData", true);
                    AppPrefs.putBooleanPref("requestSent", false);
                    AppPrefs.putBooleanPref("requestAccepted", false);
                    // email must already be set on the activity; a null value throws here, before
                    // the try.
                    String email = loginActivity3.email;

                    kotlin.jvm.internal.Intrinsics.checkNotNull(email);

                    // updateEmail is attempted only when a user is signed in and the address
                    // passes the activity's validator. Its task is not observed and any exception
                    // is caught, so token registration proceeds either way.
                    try {
                        FirebaseUser user22 = FirebaseAuth.getInstance().getCurrentUser();
                        if (user22 != null && loginActivity3.validator.isValidEmail(email)) {
                            user22.updateEmail(email);
                        }
                    } catch (Exception ignored) {

                    }
                    loginActivity3.registerPushToken(user3);
                } else {
                    // Failure clears the loading state before the generic error dialog is shown.
                    loginActivity3.resetLoadingState();
                    String string = loginActivity3.getString(R.string.something_went_wrong);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.something_went_wrong)");
                    loginActivity3.showErrorDialog(string);
                }
        }
    }
}
