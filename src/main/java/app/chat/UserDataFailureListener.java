package app.chat;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

import app.ui.AppPrefs;

/**
 * The partner's profile could not be read after connecting; the connection stands, so the screen
 * moves on and the profile is loaded later.
 */
public class UserDataFailureListener implements OnFailureListener {

    public final ConnectionFragment fragment;

    public UserDataFailureListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // Home loads the partner profile again while this flag is set.
        AppPrefs.putBooleanPref("_is_partner_profile_update_required", true);
        fragment.refreshConnectionView();
    }
}
