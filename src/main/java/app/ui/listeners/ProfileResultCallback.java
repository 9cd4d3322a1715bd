/*
 * Serves the profile screen in two roles. As a Consumer, it takes a permission grant and, if
 * granted, opens a dialog of image options. As an ActivityResultCallback, it takes picked media
 * and makes a local image the new profile picture. The option lists and the adapter are stored on
 * the activity, and the dialog's choices go to a ProfileDialogListener.
 */
package app.ui.listeners;

import android.content.Intent;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.StorageReference;
import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.helper.CircularProgressBar;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.User;
import com.alravio.withu.ui.activities.ProfileActivity;

import app.adapters.IconSpinnerAdapter;
import io.reactivex.rxjava3.functions.Consumer;
import app.emoticon.MediaFiles;
import helpers.IdGenerator;
import app.res.ResourceIds;
import app.store.DataStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class ProfileResultCallback implements ActivityResultCallback, Consumer {

    public final ProfileActivity activity;

    public ProfileResultCallback(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object value) {
        Boolean granted = (Boolean) value;
        // A denial, or a grant that arrives while the activity is finishing, only shows the
        // permission-denied toast.
        if (!granted || activity.isFinishing()) {
            Toast.makeText(activity.self, activity.getString(R.string.permission_request_denied), Toast.LENGTH_LONG).show();
        } else {
            // With an existing profile image, a third trash option is offered. The icon ids and
            // the label array are replaced together, so the adapter always receives the pair for
            // the current state.
            if (activity.hasProfileImage) {
                activity.itemIds = new Integer[]{
                        R.string.still_camera,
                        R.string.gallery_icon,
                        R.string.trash_icon
                };
                activity.mediaPaths = WITHU.getInstance().getResources().getStringArray(R.array.options_image_available);
            } else {
                activity.itemIds = new Integer[]{
                        R.string.still_camera,
                        R.string.gallery_icon
                };
                activity.mediaPaths = WITHU.getInstance().getResources().getStringArray(R.array.options_image_unavailable);
            }
            activity.mediaHelper = new IconSpinnerAdapter(activity.self, activity.mediaPaths, activity.itemIds);
            // Choosing an item is handled by ProfileDialogListener with argument 0.
            new AlertDialog.Builder(activity)
                    .setAdapter(activity.mediaHelper, new ProfileDialogListener(activity, 0))
                    .show();
        }
    }

    @Override
    public void onActivityResult(Object data) {
        ActivityResult result = (ActivityResult) data;
        // -1 is Activity.RESULT_OK. Any other code, or a missing Intent, ends the handling here.
        if (result.getResultCode() != -1) {
            return;
        }
        Intent androidIntent = result.getData();
        if (androidIntent == null) {
            return;
        }

        // Media arrive as a parcelable list under media_list. The list is copied into a new list,
        // and an empty list stops here.
        if (androidIntent.getParcelableArrayListExtra("media_list") != null) {

            ArrayList list = androidIntent.getParcelableArrayListExtra("media_list");

            ArrayList<Object> mediaList = new ArrayList<>(list);
            if (mediaList.isEmpty()) return;

            Iterator iterator = mediaList.iterator();

            while (iterator.hasNext()) {
                Content it = (Content) iterator.next();
                // Each item must be a Content whose path is valid, whose MediaFiles type is 1, and
                // whose file exists on disk; other items are skipped.
                if (it != null && MediaFiles.isValidString(it.getContent())) {
                    String path = it.getContent();
                    if (!MediaFiles.isValidString(path)) continue;
                    int type = MediaFiles.getMediaTypeFromUrl(path);
                    if (type != 1) continue;
                    File file = new File(path);
                    if (file.exists()) {
                        String id = IdGenerator.newId();
                        long timestamp = System.currentTimeMillis();
                        FirebaseUser firebaseUser = activity.currentUser;
                        // Saves a pending Content record of cType 8 for the local file, stamped
                        // with the current time, the signed-in user's email and a new id.
                        Content content = new Content(timestamp, firebaseUser.getEmail(), 8, file.getAbsolutePath(), null, id, null, 0L, null, -1L, "pending", 0, 1);
                        DataStore dataStore = activity.userRepository;
                        dataStore.saveContent(content, true);
                        // Without a loaded user, only the content record is saved.
                        if (activity.user != null) {
                            // The old image's storage object is deleted, when its URL resolves to
                            // one, before the user record is pointed at the local file.
                            StorageReference reference = MediaFiles.getStorageReferenceFromUrl(activity.user.getImageUrl());
                            if (reference != null) {
                                reference.delete();
                            }
                            User profileUser = activity.user;
                            // Sets the image URL to the local path, saves and rebinds the user,
                            // makes the download indicator determinate and starts the uploader.
                            // With several qualifying items each one repeats this, so the last one
                            // ends up as the profile image.
                            profileUser.setImageUrl(file.getAbsolutePath());
                            DataStore repository = activity.userRepository;
                            repository.saveUser(activity.user);
                            activity.bindUserInfo();
                            ((CircularProgressBar) activity.findCachedView(ResourceIds.progress_download_me)).setIndeterminate(false);
                            WITHU.startUploader();
                        }
                    }
                }
            }
        }
    }
}
