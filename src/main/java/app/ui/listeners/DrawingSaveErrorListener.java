/*
 * Handles a failed image save in the drawing screen. It closes the loading dialog and shows a
 * short failure snackbar over the photo editor view.
 */
package app.ui.listeners;

import com.google.android.material.snackbar.Snackbar;
import com.alravio.withu.R;
import com.alravio.withu.modules.drawing.PhotoEditor;
import com.alravio.withu.ui.activities.DrawingActivity;

public class DrawingSaveErrorListener implements PhotoEditor.OnSaveListener {

    public final DrawingActivity activity;
    public final boolean allowOverwrite;

    public DrawingSaveErrorListener(DrawingActivity activity, boolean allowOverwrite) {
        this.activity = activity;
        this.allowOverwrite = allowOverwrite;
    }

    @Override
    public void onSaveFailed(Exception e) {
        // The loading dialog is only touched while the activity is alive, but the snackbar is
        // shown either way.
        if (!activity.isFinishing()) {
            if (activity.loadingDialog.isShowing()) activity.loadingDialog.dismiss();
        }
        Snackbar.make(activity.photoEditorView, activity.getString(R.string.fail_image_saved),
                Snackbar.LENGTH_SHORT).show();
    }
}
