/*
 * Chains the steps that follow a successful Firestore write during a disconnect, chosen by kind.
 * Kind 0 deletes the current user's document from usersCollection and registers a kind 1 callback
 * on that delete. Kind 1 saves the couple room key and shows a please-wait toast. If the delete
 * fails, the next step does not run, because only a success listener is attached.
 */
package app.ui.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.alravio.withu.R;
import com.alravio.withu.ui.activities.DisconnectActivity;
import runtime.Checks;

public final class DisconnectCallback implements OnSuccessListener {
    public final int kind;
    public final DisconnectActivity activity;

    public DisconnectCallback(DisconnectActivity disconnectActivity, int kind) {
        this.kind = kind;
        this.activity = disconnectActivity;
    }

    @Override
    public final void onSuccess(Object obj) {
        int i = this.kind;
        DisconnectActivity disconnectActivity = this.activity;
        switch (i) {
            case 0:
                Checks.checkNotNullParameter(disconnectActivity, "this$0");
                CollectionReference collectionReference = disconnectActivity.usersCollection;
                Checks.checkNotNull(collectionReference);
                FirebaseUser firebaseUser = disconnectActivity.currentUser;
                Checks.checkNotNull(firebaseUser);
                // The document id is the signed-in user's uid; the follow-up is created with kind
                // 1 so it runs only after this delete succeeds.
                collectionReference.document(firebaseUser.getUid()).delete().addOnSuccessListener(
                        new DisconnectCallback(disconnectActivity, 1));
                return;
            default:
                Checks.checkNotNullParameter(disconnectActivity, "this$0");
                // Firestore success listeners run on the main thread by default, so the key is
                // saved and the toast shown there, in that order.
                disconnectActivity.saveCoupleRoomKey();
                Toast.makeText(disconnectActivity, disconnectActivity.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
