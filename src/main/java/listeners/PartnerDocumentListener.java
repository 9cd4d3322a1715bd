package listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.alravio.withu.model.User;
import com.alravio.withu.workers.ConnectionWorker;

import app.ui.AppPrefs;

/**
 * The new partner's users/<uid> document, read once the connection is confirmed. An existing
 * document becomes the partner's local profile (the User constructor stores it) and marks the
 * user data as loaded; a failed read or a missing document changes nothing.
 */
public final class PartnerDocumentListener implements OnCompleteListener<DocumentSnapshot> {
    public final int kind;
    public final ConnectionWorker worker;
    public final String partnerEmail;

    public PartnerDocumentListener(ConnectionWorker worker, String partnerEmail, int kind) {
        this.kind = kind;
        this.worker = worker;
        this.partnerEmail = partnerEmail;
    }

    @Override
    public final void onComplete(Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot snapshot = task.getResult();
            if (snapshot != null && snapshot.exists()) {
                new User(snapshot);
                AppPrefs.putBooleanPref("userData", true);
            }
        }
    }
}
