/*
 * One completion listener class serves six different Firebase tasks: taskType picks the handler
 * and fixes what target must be, from a BaseActivity for 0 to an UploadWorker for 5 or any higher
 * value. Each handler reads the finished Task, writes results into fields of its target or into
 * AppPrefs, and may start follow-up Firebase calls whose results go to other listener classes. A
 * target of the wrong class for its type fails with ClassCastException when the task completes.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;

import app.emoticon.MediaFiles;
import app.listeners.MultiSuccessListener;
import app.listeners.SuccessHandlerListener;
import app.store.DataStore;
import app.ui.AppPrefs;
import app.work.callbacks.UserImageUpdateListener;
import app.work.callbacks.NoteFetchTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.alravio.withu.model.EventIntent;
import com.alravio.withu.model.User;
import com.alravio.withu.ui.activities.BaseActivity;
import com.alravio.withu.workers.NotificationParserWorker;
import com.alravio.withu.workers.RestoreNotesWorker;
import com.alravio.withu.workers.SocialImageUploadWorker;
import com.alravio.withu.workers.StorageCleanupWorker;
import com.alravio.withu.workers.UploadWorker;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;

public final class MultiTaskCompleteListener implements OnCompleteListener {
    public final int taskType;
    public final Object target;

    public MultiTaskCompleteListener(Object source, int type) {
        this.taskType = type;
        this.target = source;
    }

    @Override
    public final void onComplete(Task task) {
        switch (taskType) {
            case 0:
                handleOnlineState((BaseActivity) target, task);
                break;
            case 1:
                handleUserProfileLoad((NotificationParserWorker) target, task);
                break;
            case 2:
                handleNoteFetch((RestoreNotesWorker) target, task);
                break;
            case 3:
                handleProfilePhotoUpload((SocialImageUploadWorker) target, task);
                break;
            case 4:
                handleStorageListCleanup((StorageCleanupWorker) target, task);
                break;
            default:
                handleVideoUpload((UploadWorker) target, task);
                break;
        }
    }

    private static void handleOnlineState(BaseActivity activity, Task task) {
        // This runs whatever the task's outcome: the shared offlineStatus map is switched to
        // online, and the whole map is written to the user's status node.
        activity.offlineStatus.put("state", "online");
        DatabaseReference statusRef = activity.userStatusRef;
        statusRef.setValue(activity.offlineStatus);
    }

    private static void handleUserProfileLoad(NotificationParserWorker worker, Task task) {
        if (task.isSuccessful()) {
            DocumentSnapshot snapshot = (DocumentSnapshot) task.getResult();
            // Only an existing profile document counts; a failed read or a missing document stores
            // no flag and posts no event.
            if (snapshot != null && snapshot.exists()) {
                AppPrefs.putBooleanPref("userData", true);
                new User(snapshot);
                Intent intent = new Intent();
                intent.setAction("com.example.withu.connection");
                intent.putExtra("connection", "connected");
                EventBus.getDefault().post(new EventIntent(intent));
            }
        }
    }

    private static void handleNoteFetch(RestoreNotesWorker worker, Task task) {
        // A failed query, a null result and an empty result are all treated alike: the restore is
        // marked complete and the worker reports that nothing was fetched.
        if (!task.isSuccessful() || task.getResult() == null || ((QuerySnapshot) task.getResult()).isEmpty()) {
            AppPrefs.putBooleanPref("fetch_server_note_complete", true);
            worker.broadcastNotFetched();
            return;
        }
        // fetchLimit holds the document count, for example 3 for three notes, and fetchAttempts
        // restarts at 0. The notes themselves are handled later by NoteFetchTask, scheduled once
        // on the worker's timer after retryDelay milliseconds.
        worker.fetchLimit = ((QuerySnapshot) task.getResult()).size();
        worker.fetchAttempts = 0;
        worker.pendingNotes = new ArrayList<>();
        List<DocumentSnapshot> notes = ((QuerySnapshot) task.getResult()).getDocuments();
        worker.pendingNotes = notes;
        Timer timerTask = worker.timer;
        timerTask.schedule(new NoteFetchTask(worker), worker.retryDelay);
    }

    private static void handleProfilePhotoUpload(SocialImageUploadWorker worker, Task task) {
        if (task.isSuccessful()) {
            // The result is the uploaded photo's download Uri.
            String imageUrl = ((Uri) task.getResult()).toString();
            if (worker.user != null && MediaFiles.isValidString(imageUrl)) {
                DataStore store = worker.preferences;
                FirebaseUser firebaseUser = worker.user;
                User user = store.getUserByUid(firebaseUser.getUid());
                // An image URL already stored on the user is kept: the upload's URL is written
                // only into a user that has none, and that change is saved through updateUser.
                if (user != null && !MediaFiles.isValidString(user.getImageUrl())) {
                    user.setImageUrl(imageUrl);
                    user.updateUser(new UserImageUpdateListener(worker, user));
                }
            }
        }
    }

    private static void handleStorageListCleanup(StorageCleanupWorker worker, Task task) {
        // On a successful listing with at least one item, the path depends on the profile. With a
        // valid image URL, each non-null reference's download URL is looked up and passed to
        // MultiSuccessListener mode 2. Otherwise all items are appended to pendingFiles.
        if (task.isSuccessful()) {
            ListResult listResult = (ListResult) task.getResult();
            Collection items = listResult.getItems();
            if (!items.isEmpty()) {
                User profile = worker.userProfile;
                if (MediaFiles.isValidString(profile.imageUrl)) {
                    for (StorageReference reference : listResult.getItems()) {
                        if (reference == null) continue;
                        Task downloadUrl = reference.getDownloadUrl();
                        if (downloadUrl == null) {
                            continue;
                        }
                        downloadUrl.addOnSuccessListener(new MultiSuccessListener(worker, reference, 2));
                    }
                } else {
                    List files = worker.pendingFiles;
                    List<StorageReference> listItems = listResult.getItems();
                    files.addAll(listItems);
                }
            }
        }
        // This is called after any outcome, including a failed listing, and does not wait for the
        // download-URL lookups started above.
        worker.deleteVideos();
    }

    private static void handleVideoUpload(UploadWorker worker, Task task) {
        UploadWorker.Companion companion = UploadWorker.Companion;
        if (task.isSuccessful()) {
            // On success the upload's download URL becomes the "dp" field of users/<uid>; with no
            // current user, or on failure, nothing is written.
            String imageUrl = ((Uri) task.getResult()).toString();
            if (worker.currentUser != null) {
                CollectionReference users = FirebaseFirestore.getInstance().collection("users");
                FirebaseUser currentUser = worker.currentUser;
                DocumentReference userDoc = users.document(currentUser.getUid());
                userDoc.update("dp", imageUrl)
                    .addOnSuccessListener(new SuccessHandlerListener(worker, imageUrl, 4));
            }
        }
    }
}
