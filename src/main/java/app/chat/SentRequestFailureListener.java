/*
 * Reacts to a failed Firestore lookup by refreshing the fragment's empty view, then showing a long
 * snackbar while the fragment is still attached.
 */
package app.chat;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.snackbar.Snackbar;
import com.alravio.withu.R;

/**
 * The sent-request lookup failed: the empty state is refreshed and the user told.
 */
public class SentRequestFailureListener implements OnFailureListener {

    public final ConnectionFragment fragment;

    public SentRequestFailureListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        fragment.updateEmptyView();
        // The empty view is refreshed even when detached; only the snackbar, which needs
        // getString, is skipped.
        if (fragment.isAdded())
            Snackbar.make(fragment.mainContent, fragment.getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
    }
}
