/*
 * Handles a stored love request by switching the ConnectionFragment's empty view to state 5 and
 * recording in preferences that a request was sent, along with both emails. It then builds a
 * notification payload naming the sender and sends it as JSON through PartnerNotifier.
 */
package app.chat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentReference;
import com.alravio.withu.R;
import com.alravio.withu.model.User;

import app.emoticon.JsonUtils;
import app.notify.PartnerNotifier;
import app.ui.AppPrefs;

import java.util.HashMap;

public class LoveRequestSuccessListener implements OnSuccessListener<DocumentReference> {

    public final ConnectionFragment fragment;
    public final User partner;

    public LoveRequestSuccessListener(ConnectionFragment fragmentRef, User partnerRef) {
        fragment = fragmentRef;
        partner = partnerRef;
    }

    @Override
    public void onSuccess(DocumentReference documentReference) {
        fragment.emptyState = 5;
        fragment.updateEmptyView();
        // These preferences are written before the try block, so they persist even if the
        // notification step fails.
        AppPrefs.putBooleanPref("requestSent", true);
        AppPrefs.putStringPref("partnerEmail", partner.getEmail());
        AppPrefs.putStringPref("mineEmail", fragment.currentUser.getEmail());
        String partnerEmail = partner.getEmail();
        // Any exception from looking up the name, formatting, serializing or sending is only
        // printed. The request stays recorded and the confirmation snackbar is skipped.
        try {
            String senderName = fragment.userStore.getDisplayName(fragment.currentUser.getEmail());
            String content = String.format(fragment.mainContent.getContext().getString(R.string.love_request_from_accept), senderName);
            HashMap<String, Object> data = new HashMap<>();
            data.put("uid", fragment.currentUser.getUid());
            data.put("email", fragment.currentUser.getEmail());
            data.put("current_partner_email", partnerEmail);
            data.put("connection_title", fragment.mainContent.getContext().getString(R.string.love_connection_req));
            data.put("connection_content", content);
            new PartnerNotifier().send(JsonUtils.toJson(data));
            // The callback may arrive after the fragment was detached, when getString would throw.
            if (fragment.isAdded()) {
                Snackbar.make(fragment.mainContent, fragment.getString(R.string.love_request_sent), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
