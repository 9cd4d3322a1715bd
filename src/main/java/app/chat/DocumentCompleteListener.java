package app.chat;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.alravio.withu.model.User;

/**
 * The known partner's user document: when the partner already counts as connected the couple is
 * stored and the screen moves on, otherwise the card stack or empty state is shown.
 */
public class DocumentCompleteListener implements OnCompleteListener<DocumentSnapshot> {

    public final ConnectionFragment fragment;

    public DocumentCompleteListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        if (task.isSuccessful() && task.getResult() != null && task.getResult().exists()) {
            User partner = new User(task.getResult());
            if ("connected".equalsIgnoreCase(partner.getAvailability())) {
                fragment.refreshConnectionView();
                return;
            }
        }
        fragment.updateEmptyView();
    }
}
