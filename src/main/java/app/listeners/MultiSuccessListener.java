/*
 * Provides a success listener whose kind picks one of three handlers. The constructor's target and
 * argument are cast to the types that branch expects. Kind 0 hands a download to the downloader's
 * success handler. Kind 1 reads a couples query for ConnectionWorker and falls back to a reverse
 * query when nothing matched. Any other kind adds a storage file to StorageCleanupWorker's pending
 * list. A kind paired with the wrong target or argument types fails with ClassCastException at the
 * casts.
 */
package app.listeners;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.StorageReference;
import com.alravio.withu.model.Download;
import com.alravio.withu.services.Downloader;
import com.alravio.withu.workers.ConnectionWorker;
import com.alravio.withu.workers.StorageCleanupWorker;

import app.ui.listeners.DispatchSuccessListener;
import app.emoticon.MediaFiles;
import kotlin.text.StringsKt;

public final class MultiSuccessListener implements OnSuccessListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public MultiSuccessListener(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onSuccess(Object obj) {

        switch(kind)
        {
            case 0:
                Downloader downloader = (Downloader) target;
                Download download = (Download) argument;
                downloader.handleSuccess(download);
                return;
            case 1:
                ConnectionWorker param = (ConnectionWorker) target;
                String param1 = (String) argument;
                QuerySnapshot queryDocumentSnapshots = (QuerySnapshot) obj;
                // Both a null snapshot and an empty document list send control to the reverse
                // lookup below.
                boolean c = queryDocumentSnapshots != null && !queryDocumentSnapshots.getDocuments()
                        .isEmpty();

                if (c) {
                    // Each existing document overwrites the same three worker fields, so with
                    // several matches the last one iterated wins.
                    queryDocumentSnapshots.getDocuments().forEach(t -> {
                        if (t!= null && t.exists())
                        {
                            param.coupleRoomKey = t.getId();
                            param.partnerEmail = t.getString("user_one_email");
                            param.partnerUserId = t.getString("user_one_uid");
                        }

                    });

                    // The connection is confirmed only when all three values were read, which
                    // covers documents lacking either field.
                    if (param.partnerEmail != null && param.coupleRoomKey != null && param.partnerUserId != null) {
                        param.confirmConnection("user_two_uid", 2);
                        return;
                    }
                    return;
                }

                // No match yet: look for the pairing the other way round
                Query couplesRef = param.couplesRef;
                FirebaseUser firebaseUser = param.currentUser;
                // Here the current user's email is user_one and the argument email is user_two;
                // the result goes to DispatchSuccessListener with kind 2.
                couplesRef.whereEqualTo("user_one_email", firebaseUser.getEmail())
                        .whereEqualTo("user_two_email", param1).get()
                        .addOnSuccessListener(
                                new DispatchSuccessListener(param, 2));
                return;
            default:
                //StorageCleanupWorker
                StorageCleanupWorker worker = (StorageCleanupWorker) target;
                StorageReference fileRef = (StorageReference) argument;
                Uri uri = (Uri) obj;

                // The URL must pass MediaFiles.isValidString and differ from the profile image URL
                // (case-sensitive compare), so the current profile picture is never queued for
                // cleanup.
                if(MediaFiles.isValidString(uri.toString()) && !(StringsKt.equals(uri.toString(), worker.userProfile.imageUrl, false)))
                    worker.pendingFiles.add(fileRef);
                break;

        }
    }
}
