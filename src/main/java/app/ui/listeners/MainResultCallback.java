/*
 * After a successful result from a launched activity, resets the main screen's chat counter to
 * zero, redraws it and sets the activity's skipResumeRefresh flag.
 */
package app.ui.listeners;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.alravio.withu.ui.activities.MainActivity;

public class MainResultCallback implements ActivityResultCallback {

    public final MainActivity activity;

    public MainResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult obj = (ActivityResult) result;
        // Other result codes leave the counter and the flag unchanged.
        if (obj.getResultCode() == Activity.RESULT_OK) {
            activity.chatCounter.setCount(0);
            activity.chatCounter.invalidate();
            activity.skipResumeRefresh = true;
        }
    }
}
