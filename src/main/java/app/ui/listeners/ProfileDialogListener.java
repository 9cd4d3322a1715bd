/*
 * Reacts to a dialog choice for one of two owners, chosen by kind. With kind 0 the owner is a
 * ProfileActivity, and the clicked item picks the profile photo action: 0 takes a photo with the
 * in-app camera, 1 opens a single-image gallery picker, 2 removes the current photo from the
 * user's Firestore document, and other items do nothing. Any other kind treats the owner as a
 * SaveController and calls check, whichever button was pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.alravio.withu.R;
import com.alravio.withu.helper.CircularProgressBar;
import com.alravio.withu.modules.camera.CameraActivity;
import com.alravio.withu.ui.activities.ProfileActivity;
import security.SaveController;
import handlers.CaptionSuccessListener;
import filepicker.ImagePickerBuilder;
import filepicker.SelectionState;
import ids.ResourceIds;
import runtime.Checks;

import java.util.HashMap;

public final class ProfileDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public ProfileDialogListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int response) {
        int i = this.kind;
        Object obj = this.owner;
        switch (i) {
            case 0:
                Checks.checkNotNullParameter((ProfileActivity) obj, "this$0");
                // The nested tests handle items in reverse order: the innermost block is item 2
                // (remove), the first else is item 1 (gallery) and the outer else is item 0
                // (camera).
                if (response != 0) {
                    if (response != 1) {
                        // The download progress bar is hidden for every profile; the Firestore
                        // update below runs only for the user's own profile with both currentUser
                        // and user loaded.
                        if (response == 2) {
                            ((CircularProgressBar) ((ProfileActivity) obj).findCachedView(
                                    ResourceIds.progress_download_me)).setVisibility(View.GONE);
                            if (((ProfileActivity) obj).isOwnProfile && ((ProfileActivity) obj).currentUser != null && ((ProfileActivity) obj).user != null) {
                                // FieldValue.delete removes the dp and photo_csv fields in a
                                // single update and leaves the rest of the document untouched.
                                HashMap<String, Object> data = new HashMap<>();
                                FieldValue delete = FieldValue.delete();
                                Checks.checkNotNullExpressionValue(delete, "delete()");
                                data.put("dp", delete);
                                FieldValue delete2 = FieldValue.delete();
                                Checks.checkNotNullExpressionValue(delete2, "delete()");
                                data.put("photo_csv", delete2);
                                CollectionReference collection = FirebaseFirestore.getInstance().collection("users");
                                FirebaseUser firebaseUser = ((ProfileActivity) obj).currentUser;
                                Checks.checkNotNull(firebaseUser);
                                // The path is users followed by the signed-in user's uid;
                                // CaptionSuccessListener with kind 4 runs only when the update
                                // succeeds, and no failure listener is attached.
                                DocumentReference document = collection.document(firebaseUser.getUid());
                                Checks.checkNotNullExpressionValue(document, "getFireStoreContext().co\u2026RS).document(mUser!!.uid)");
                                document.update(data).addOnSuccessListener(new CaptionSuccessListener((ProfileActivity) obj, 4));
                            }
                        }
                    } else {
                        ImagePickerBuilder builder = new ImagePickerBuilder();
                        builder.setMaxSelection(1);
                        // getQuantityString with quantity 1 and format argument 1 picks the
                        // singular form of the select_image title.
                        String string = ((ProfileActivity) obj).getResources().getQuantityString(R.plurals.select_image, 1, 1);
                        Checks.checkNotNullExpressionValue(string, "resources.getQuantityStr\u2026urals.select_image, 1, 1)");
                        builder.setTitle(string);
                        // These static picker flags are shared with other pickers, so all four are
                        // set here: gridView off, folders and preview on, and one image at most.
                        SelectionState.gridView = false;
                        SelectionState.showFolders = true;
                        SelectionState.showPreview = true;
                        SelectionState.allowMultiple = false;
                        builder.setPickerMode(1);
                        builder.launch(((ProfileActivity) obj).self);
                    }
                } else {
                    // The camera is limited to photos through cType, and its result returns
                    // through mediaPickerLauncher.
                    Intent intent = new Intent(((ProfileActivity) obj).self, CameraActivity.class);
                    intent.putExtra("cType", "photo");
                    ActivityResultLauncher<Intent> launcher = ((ProfileActivity) obj).mediaPickerLauncher;
                    Checks.checkNotNull(launcher);
                    launcher.launch(intent, null);
                }
                return;
            default:
                Checks.checkNotNullParameter((SaveController) obj, "this$0");
                ((SaveController) obj).check();
                return;
        }
    }
}
