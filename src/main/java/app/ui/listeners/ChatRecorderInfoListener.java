/*
 * Reacts to MediaRecorder info events for the chat screen. Only the maximum-duration event is
 * handled: it stops the recording and tells the user the limit was reached. Other info codes are
 * ignored.
 */
package app.ui.listeners;

import android.media.MediaRecorder;

import com.alravio.withu.R;
import com.alravio.withu.ui.activities.ChatActivity;

import app.dialog.GenericDialog;

public class ChatRecorderInfoListener implements MediaRecorder.OnInfoListener {
    public final ChatActivity activity;

    public ChatRecorderInfoListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            // Recording stops first, even when the activity is finishing and no dialog is shown.
            activity.stopRecording();
            if (!activity.hostActivity.isFinishing()) {
                // The dialog only informs the user, because its confirm and cancel callbacks are
                // both empty.
                GenericDialog recChatDialog = new GenericDialog(activity.hostActivity,
                        1, new GenericDialog.GenericDialogListener() {
                    @Override
                    public void onConfirm(boolean value) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                recChatDialog.setIconForFlags(2);
                recChatDialog.message = activity.getString(R.string.recording_limit_reached);
                recChatDialog.show();
            }
        }
    }
}
