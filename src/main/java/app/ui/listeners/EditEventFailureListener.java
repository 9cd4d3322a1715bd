/*
 * Handles a failed event load on the edit-event screen. It closes the progress dialog, shows an
 * error toast and leaves the screen through onBackPressed.
 */
package app.ui.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.alravio.withu.R;
import com.alravio.withu.ui.activities.EditEventActivity;

public class EditEventFailureListener implements OnFailureListener {
    public final EditEventActivity activity;

    public EditEventFailureListener(EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        // The dialog is dismissed only while the activity is alive. The toast and the back
        // navigation run even when the activity is finishing.
        if (!activity.isFinishing()) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        }
        Toast.makeText(activity.activity, activity.getString(R.string.error_display_event), Toast.LENGTH_SHORT).show();
        activity.onBackPressed();
    }
}
