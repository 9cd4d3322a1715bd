/*
 * Provides a completion listener whose kind picks a handler for a finished task. Kind 0 stores an
 * uploaded image URL as the user's "dp" field. Kind 1 finishes or rejects a login. Kind 2 starts
 * location updates or asks the user to fix location settings. Kind 3 reloads the profile screen.
 * Any other kind queues fetched events for RestoreEventWorker or marks the fetch done. The target
 * is cast per kind, so it must match the kind it was created with.
 */
package app.listeners;

import android.app.Dialog;
import android.content.IntentSender;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.ui.activities.LoginActivity;
import com.alravio.withu.ui.activities.MapLocateActivity;
import com.alravio.withu.ui.activities.ProfileActivity;
import com.alravio.withu.workers.RestoreEventWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.ui.AppPrefs;
import app.work.callbacks.RestoreEventTimerTask;
import viewids.ResourceIds;

public final class TaskCompleteListener implements OnCompleteListener {
    public final int kind;
    public final Object target;

    public TaskCompleteListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;

    }

    @Override
    public final void onComplete(Task task) {
        switch (kind)
        {
            case 0:
                //For Uploader

                Uploader uploader = (Uploader) target;
                // A failed upload task, or no signed-in user, ends here silently.
                if (task.isSuccessful()) {
                    String uri = ((Uri) task.getResult()).toString();
                    if (uploader.currentUser != null) {
                        CollectionReference collection = FirebaseFirestore.getInstance()
                                .collection("users");
                        FirebaseUser firebaseUser = uploader.currentUser;
                        DocumentReference document = collection.document(firebaseUser.getUid());
                        // After the users/{uid} document is updated, SuccessHandlerListener kind 0
                        // continues with the uploader and the new URL.
                        document.update("dp", uri)
                                .addOnSuccessListener(new SuccessHandlerListener(uploader, uri, 0));
                    }
                }
                return;
            case 1:
                //For Login Activity
                LoginActivity activity = (LoginActivity) target;
                if (task.isSuccessful()) {
                    // Success hands control back to the activity's own user check.
                    activity.checkCurrentUser();
                } else {
                    // Failure clears the loading state, marks both email and password fields with
                    // errors and shows a dialog.
                    activity.resetLoadingState();
                    TextInputLayout textInputLayout = (TextInputLayout) activity
                            .getCachedView(ResourceIds.textInputLayoutEmail);
                    textInputLayout.setError(activity.getString(R.string.incorrect_email));
                    TextInputLayout textInputLayout2 = (TextInputLayout) activity
                            .getCachedView(
                                    ResourceIds.textInputLayoutPassword);
                    textInputLayout2.setError(activity.getString(R.string.incorrect_pass));
                    String string = activity.getString(R.string.error_valid_email_password);
                    activity.showErrorDialog(string);
                }
                return;
            case 2 :
                MapLocateActivity mapLocateActivity = (MapLocateActivity) target;

                try {
                    // getResult(ApiException.class) rethrows a failed task's ApiException
                    // directly, so settings failures reach the catch below.
                    LocationSettingsResponse result = (LocationSettingsResponse) ((Task<?>) task).getResult(
                            ApiException.class);
                    mapLocateActivity.requestLocationUpdates();
                } catch (ApiException e) {
                    // 6: location settings can be fixed by asking the user
                    if (e.getStatusCode() == 6) {
                        // The user's choice comes back to the activity under request code 20001;
                        // failures to launch or cast are ignored, so nothing else happens.
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(
                                    mapLocateActivity.activityContext,
                                    20001);
                        } catch (IntentSender.SendIntentException unused) {
                        } catch (ClassCastException unused2) {
                        }
                    }
                }
                return;
            case 3:
                //For Profile Activity
                ProfileActivity profileActivity = (ProfileActivity) target;
                // Both a failed read and a finishing activity show the generic error snackbar.
                if (!task.isSuccessful() || profileActivity.isFinishing()) {
                    String string2 = profileActivity.getString(R.string.something_went_wrong);
                    profileActivity.showSnackbar(string2);
                } else {
                    DocumentSnapshot documentSnapshot = (DocumentSnapshot) task.getResult();
                    // The user is replaced only when the document exists and a user was already
                    // loaded; otherwise the screen is left unchanged.
                    if (documentSnapshot != null && documentSnapshot.exists() && profileActivity.user
                            != null) {
                        profileActivity.user = new User(documentSnapshot);
                        Dialog dialog = profileActivity.loadingDialog;
                        if (dialog != null && dialog.isShowing()) {
                            Dialog dialog2 = profileActivity.loadingDialog;
                            dialog2.dismiss();
                        }
                        profileActivity.setupViews();
                    }
                }
                return;
            default:
                //For RestoreEventWorker

                RestoreEventWorker restoreEventWorker = (RestoreEventWorker) target;
                // A non-empty result stores its document count, resets the attempt counter, keeps
                // the documents and schedules RestoreEventTimerTask after retryDelay.
                if (task.isSuccessful() && task.getResult() != null) {
                    Object result2 = task.getResult();
                    if (!((QuerySnapshot) result2).isEmpty()) {
                        Object result3 = task.getResult();
                        restoreEventWorker.fetchLimit = ((QuerySnapshot) result3).size();
                        restoreEventWorker.fetchAttempts = 0;
                        restoreEventWorker.pendingEvents = new ArrayList<>();
                        Object result4 = task.getResult();
                        List<DocumentSnapshot> documents = ((QuerySnapshot) result4).getDocuments();
                        restoreEventWorker.pendingEvents = documents;
                        Timer timer = restoreEventWorker.timer;
                        timer.schedule(new RestoreEventTimerTask(
                                restoreEventWorker), restoreEventWorker.retryDelay);
                        return;
                    }
                }
                // A failed, null or empty query marks the server fetch complete in preferences and
                // tells listeners nothing was fetched.
                AppPrefs.putBooleanPref(
                        "fetch_server_event_complete", true);
                restoreEventWorker.broadcastNotFetched();
                return;

        }


    }
}
