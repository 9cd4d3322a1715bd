/*
 * Answers a storage-permission request for saving a drawing. A denial only shows a toast. A grant
 * builds a time-named PNG path, shows the activity's loading dialog and asks the activity's
 * photoEditor to write the file. On success the dialog is closed, drawingPath and the result are
 * set on the activity, and it may finish. On failure DrawingSaveErrorListener handles the error.
 */
package com.alravio.withu.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alravio.withu.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import app.emoticon.MediaFiles;
import app.ui.listeners.DrawingSaveErrorListener;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Storage permission answer for DrawingActivity's save: once granted, the drawing is written as a
 * new PNG among the sent images and handed back to the caller under "drawing_path"; the screen
 * closes afterwards when finishAfterSave is set.
 */
public class DrawingSaveConsumer implements Consumer<Boolean> {
    public final DrawingActivity activity;
    public final boolean finishAfterSave;

    public DrawingSaveConsumer(DrawingActivity activity, boolean finishAfterSave) {
        this.activity = activity;
        this.finishAfterSave = finishAfterSave;
    }

    @Override
    public void accept(Boolean granted) {
        if (!granted) {
            Toast.makeText(activity, R.string.permission_request_denied, Toast.LENGTH_LONG).show();
            return;
        }
        // The name is IMG_ followed by the current milliseconds since the epoch, placed under the
        // sent-images media type.
        File file = MediaFiles.getMediaFile("media_type_image_sent",
                String.format(Locale.getDefault(), "IMG_%s.png", System.currentTimeMillis()));
        // With no editor the method returns quietly, with no toast and no result set.
        if (activity.photoEditor == null) return;
        DrawingSaveErrorListener errorListener = new DrawingSaveErrorListener(activity, finishAfterSave);
        // A path that could not be made is reported through the same listener a failed write uses,
        // so both failures follow finishAfterSave the same way.
        if (file == null) {
            errorListener.onSaveFailed(new IOException("storage not available"));
            return;
        }
        final String path = file.getAbsolutePath();
        // The dialog is only shown when it is not already up, so a repeated save does not stack
        // calls.
        if (activity.loadingDialog != null && !activity.loadingDialog.isShowing()) activity.loadingDialog.show();
        activity.photoEditor.saveAsFile(path, new Runnable() {
            @Override
            public void run() {
                // The dialog is closed before the result is set and before the activity may
                // finish.
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) activity.loadingDialog.dismiss();
                activity.drawingPath = path;
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("drawing_path", path));
                if (finishAfterSave) activity.finish();
            }
        }, errorListener);
    }
}
