/*
 * Shows a long snackbar telling the user that the love request could not be sent.
 */
package app.chat;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.snackbar.Snackbar;
import com.alravio.withu.R;

public class LoveRequestFailureListener implements OnFailureListener {

    public final ConnectionFragment fragment;

    public LoveRequestFailureListener(ConnectionFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // getString needs an attached fragment, so a failure arriving after the fragment has left
        // its activity shows nothing.
        if (!fragment.isAdded()) return;
        Snackbar.make(fragment.mainContent, fragment.getString(R.string.failed_to_send_love_req), Snackbar.LENGTH_LONG).show();
    }
}
