/*
 * Runnable that, after a successful location lookup, stores the response's plus_code.compound_code
 * in AppPrefs under saveKey and then asks the map activity to refresh its address and
 * notification; an unsuccessful lookup does nothing.
 */
package app.ui.listeners;

import app.emoticon.MediaFiles;
import app.ui.AppPrefs;

import com.alravio.withu.ui.activities.MapLocateActivity;

import org.json.JSONObject;

public final class PlusCodeSaveTask implements Runnable {
    public final boolean success;
    public final String response;
    public final String saveKey;
    public final MapLocateActivity activity;

    public PlusCodeSaveTask(boolean isSuccess, String data, String key, MapLocateActivity host) {
        this.success = isSuccess;
        this.response = data;
        this.saveKey = key;
        this.activity = host;
    }

    @Override
    public final void run() {
        boolean isSuccess = success;
        String responseStr = response;
        String saveKey = this.saveKey;
        MapLocateActivity activity = this.activity;
        if (isSuccess) {
            if (MediaFiles.isValidString(responseStr)) {
                // A body that is not JSON, or that lacks plus_code, throws inside the try
                // (optJSONObject gives null, so the next line fails) and is swallowed, leaving the
                // stored value unchanged.
                try {
                    JSONObject plusCode = (new JSONObject(responseStr)).optJSONObject("plus_code");
                    String compoundCode = plusCode.optString("compound_code");
                    if (MediaFiles.isValidString(compoundCode)) {
                        AppPrefs.putStringPref(saveKey, compoundCode);
                    }
                } catch (Exception e) {
                }
            }
            // This runs for every successful lookup, even when no code was saved.
            activity.updateAddressAndNotification();
        }
    }
}
