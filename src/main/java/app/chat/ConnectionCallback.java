/*
 * Handles the result of a connection attempt started from ConnectionFragment, where key and
 * position say which slot the current user fills in the couple. On failure it dismisses the
 * loading dialog, clears stored connection flags or shows an error, then resets and redraws the
 * fragment. On success it marks the user connected, merges the user's id into the couple document,
 * saves the pairing in AppPrefs, fetches the partner's profile through UserDataListener and
 * publishes a connection notice. All state it reads lives on the fragment, so those fields must be
 * set before either callback runs.
 */
package app.chat;

import android.app.Dialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.SetOptions;
import com.alravio.withu.R;

import java.util.HashMap;
import java.util.Map;

import app.callbacks.ConnectionListener;
import app.notify.PartnerNotifier;
import app.emoticon.CoupleHelper;
import app.emoticon.JsonUtils;
import app.emoticon.MediaFiles;
import app.ui.AppPrefs;

public class ConnectionCallback implements ConnectionListener {

    public final ConnectionFragment fragment;
    public final String key;
    public final int position;

    public ConnectionCallback(final ConnectionFragment con, final String key, final int position) {
        this.fragment = con;
        this.key = key;
        this.position = position;
    }

    @Override
    public void onFailure() {
        Dialog progressDialog = fragment.loadingDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }

        // A valid connectionId means the saved flags are cleared quietly; otherwise the user sees
        // a snackbar instead.
        if (MediaFiles.isValidString(fragment.connectionId)) {
            AppPrefs.putBooleanPref("connection", false);
            AppPrefs.putBooleanPref("requestAccepted", false);
            AppPrefs.putBooleanPref("requestSent", false);
        } else {
            // With no valid connectionId and a detached fragment, the method returns before
            // resetConnection and refreshConnectionView, leaving the fragment state as it was.
            if (!fragment.isAdded()) {
                return;
            }
            Snackbar.make(fragment.mainContent, fragment.getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
        }

        ConnectionFragment.resetConnection(fragment);
        fragment.refreshConnectionView();
    }

    @Override
    public void onSuccess() {
        // When CoupleHelper reports a partner mismatch, the old pairing is dropped before the new
        // one is saved below.
        if (CoupleHelper.isNotPartner(fragment.currentUser.getEmail(), fragment.partnerName))
            CoupleHelper.disconnectPartner(fragment.getActivity(), false);

        Dialog progressDialog = fragment.loadingDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }

        fragment.usersRef.document(fragment.currentUser.getUid()).update("availability", "connected");

        final Map<String, Object> couple = new HashMap<>();
        couple.put(key, fragment.currentUser.getUid());
        couple.put("connection", true);

        // SetOptions.merge writes only these two fields, so existing fields of the couple document
        // are kept.
        fragment.couplesRef.document(fragment.connectionId)
                .set(couple, SetOptions.merge());

        AppPrefs.putIntPref("myPosition", position);
        AppPrefs.putBooleanPref("connection", true);
        AppPrefs.putStringPref("coupleRoomKey", fragment.connectionId);
        AppPrefs.putStringPref("partner_USER_ID", fragment.partnerUid);
        AppPrefs.putStringPref("partnerEmail", fragment.partnerName);
        AppPrefs.putStringPref("mineEmail", fragment.currentUser.getEmail());
        AppPrefs.putBooleanPref("requestSent", true);
        AppPrefs.putBooleanPref("requestAccepted", true);

        // Load the partner's profile
        final String partnerId = fragment.partnerUid;
        final String email = fragment.partnerName;
        // The profile fetch runs only when both partner id and email are valid.
        if (MediaFiles.isValidString(partnerId) && MediaFiles.isValidString(email)) {
            fragment.usersRef.document(partnerId).get()
                    .addOnCompleteListener(new UserDataListener(fragment, email))
                    .addOnFailureListener(new UserDataFailureListener(fragment));
        }

        final String partnerName = fragment.partnerName;
        final int partnerPosition = position;
        final FirebaseUser currentUser = fragment.currentUser;

        if (currentUser != null && MediaFiles.isValidString(currentUser.getEmail())) {
            try {
                Map<String, Object> couplePublishData = new HashMap<>();
                // Position 2 puts the partner in user_one_email and the current user in
                // user_two_email; any other position, such as 1, puts the current user first.
                if (partnerPosition == 2) {
                    couplePublishData.put("user_one_email", partnerName);
                    couplePublishData.put("user_two_email", fragment.currentUser.getEmail());
                } else {
                    couplePublishData.put("user_one_email", fragment.currentUser.getEmail());
                    couplePublishData.put("user_two_email", partnerName);
                }

                couplePublishData.put("uid", fragment.currentUser.getUid());
                couplePublishData.put("email", fragment.currentUser.getEmail());
                couplePublishData.put("current_partner_email", partnerName);
                couplePublishData.put("connection", "connected");

                PartnerNotifier partnerNotifier = new PartnerNotifier();
                partnerNotifier.sendNotification(JsonUtils.toJson(couplePublishData));

                // The view is refreshed only if the notice was built and sent without an
                // exception.
                fragment.refreshConnectionView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
