/*
 * Serves the settings screen in two roles: as a chat menu listener, where any selected item opens
 * PlanActivity, and as the result callback of a ringtone pick, where it stores the choice under
 * notification_ringtone and refreshes the summary.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.ui.AppPrefs;

import com.alravio.withu.ui.activities.PlanActivity;
import com.alravio.withu.ui.activities.SettingsActivity;

import app.listeners.ChatMenuListener;

public final class SettingsResultListener implements ActivityResultCallback<ActivityResult>, ChatMenuListener {
    public final SettingsActivity activity;

    public SettingsResultListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuItemSelected(int itemId) {
        handlePremiumClick(activity);
    }

    private static void handlePremiumClick(SettingsActivity activity) {
        activity.startActivity(new Intent(activity.activity, PlanActivity.class));
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        handleRingtoneSelection(activity, result);
    }

    private static void handleRingtoneSelection(SettingsActivity activity, ActivityResult result) {
        // -1 is Activity.RESULT_OK; a cancelled pick, or an OK result with no data, leaves the
        // stored ringtone and the summary as they were.
        if (result.getResultCode() == -1) {
            Intent data = result.getData();
            Uri pickedUri;
            if (data != null) {
                pickedUri = (Uri) data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
                // A null picked URI is the picker's silent choice, which is saved as the word
                // "silent" instead of a URI string.
                if (pickedUri != null) {
                    AppPrefs.putStringPref("notification_ringtone", pickedUri.toString());
                } else {
                    AppPrefs.putStringPref("notification_ringtone", "silent");
                }
                activity.updateRingtoneSummary();
            }
        }
    }
}
