/*
 * Receives the boolean result of a permission request and, by the mode fixed at construction,
 * either opens the document file picker (mode 0) or starts a voice recording (any other mode).
 * Both paths show a denial toast when the result is false. The picker path resets and fills the
 * static SelectionState before starting the picker activity. The recording path stores the
 * recorder, output file and start time on the chat activity, where the info listener and record
 * view carry the recording on.
 */
package app.ui.listeners;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.filepicker.FilePickerActivity;
import com.alravio.withu.modules.filepicker.models.FileType;
import com.alravio.withu.ui.activities.ChatActivity;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Objects;

import io.reactivex.rxjava3.functions.Consumer;
import app.emoticon.MediaFiles;
import androidx.core.content.ContextCompat;
import runtime.Checks;
import filepicker.SelectionState;
import sort.SortOrder;

public final class ChatPermissionCallback implements Consumer {
    private final ChatActivity activity;
    /**
     * 0 selects the document picker; every other value selects audio recording.
     */
    private final int mode;

    public ChatPermissionCallback(ChatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        switch (mode) {
            case 0:
                ChatActivity activity = this.activity;
                // The consumer is handed a Boolean permission result; the cast unboxes it, so an
                // object of any other type fails here.
                boolean bool = (boolean) obj;
                Objects.requireNonNull(activity);
                if (bool) {
                    Bundle bundle = new Bundle();
                    // SelectionState is static and shared with the picker, so earlier selections,
                    // paths and file types are cleared before this session's settings are written.
                    SelectionState.selectedFiles.clear();
                    SelectionState.selectedPaths.clear();
                    SelectionState.fileTypes.clear();
                    SelectionState.maxCount = -1;
                    SelectionState.maxCount = 1;
                    String title = activity.getString(R.string.select_documents);
                    Checks.checkNotNullParameter(title, "title");
                    SelectionState.lastDirectory = title;
                    SelectionState.gridView = false;
                    SelectionState.showVideos = true;
                    SelectionState.sortAscending = true;
                    // File types go into a LinkedHashSet in insertion order, so they keep this
                    // order, and the archive type takes its extensions from the activity.
                    LinkedHashSet<FileType> linkedHashSet = SelectionState.fileTypes;
                    String[] strArr = activity.zipExtensions;
                    Checks.checkNotNullParameter(strArr, "extensions");
                    // The documents MediaFiles.openFileExternally opens, then archives under "ZIP".
                    linkedHashSet.add(new FileType("PDF", new String[]{"pdf"}, R.drawable.icon_file_pdf));
                    linkedHashSet.add(new FileType("DOC", new String[]{"doc", "docx", "rtf"}, R.drawable.icon_file_doc));
                    linkedHashSet.add(new FileType("PPT", new String[]{"ppt", "pptx"}, R.drawable.icon_file_ppt));
                    linkedHashSet.add(new FileType("XLS", new String[]{"xls", "xlsx"}, R.drawable.icon_file_xls));
                    linkedHashSet.add(new FileType("TXT", new String[]{"txt"}, R.drawable.icon_file_unknown));
                    linkedHashSet.add(new FileType("ZIP", strArr, R.drawable.icon_file_unknown));
                    SelectionState.selectionMode = SortOrder.name;
                    SelectionState.columnCount = 1;
                    AppCompatActivity context = activity.hostActivity;
                    Checks.checkNotNullParameter(context, "context");
                    bundle.putInt("EXTRA_PICKER_TYPE", 18);
                    // On API 23 and above, a storage write permission that is not granted (any
                    // result other than 0) shows the rationale toast and the picker is not
                    // started; below API 23 the picker is always started.
                    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                        Toast.makeText(context, context.getResources().getString(R.string.permission_filepicker_rationale), Toast.LENGTH_SHORT).show();
                    } else {
                        Checks.checkAuthority(context.getApplicationContext().getPackageName(), ".com.example.withu.modules.filepicker.provider");
                        Intent intent = new Intent(context, FilePickerActivity.class);
                        intent.putExtras(bundle);
                        context.startActivityForResult(intent, 234);
                    }
                    // The wallpaper-picking flag is cleared whether or not the picker was started.
                    activity.isWallpaperPicking = false;
                    return;
                }
                Toast.makeText(activity.hostActivity, activity.getString(R.string.permission_request_denied), Toast.LENGTH_LONG).show();
                return;
            default:
                ChatActivity activity2 = this.activity;
                boolean bool2 = (boolean) obj;
                Objects.requireNonNull(activity2);
                if (!bool2) {
                    Toast.makeText(activity2.hostActivity, R.string.permission_request_denied, Toast.LENGTH_LONG).show();
                    return;
                }
                File mediaFile = MediaFiles.getMediaFile("media_type_audio_sent", "AUD_" + System.currentTimeMillis() + "_audio.ogg");
                activity2.recordingFile = mediaFile;
                // A null file ends the handler before any recorder is created, leaving
                // recordingFile null.
                if (mediaFile == null) {
                    return;
                }
                // The setters follow the order MediaRecorder requires: audio source, then output
                // format, then output file and encoder, all before prepare.
                activity2.mediaRecorder = new MediaRecorder();
                activity2.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                activity2.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                activity2.mediaRecorder.setOutputFile(activity2.recordingFile.getAbsolutePath());
                activity2.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                User user = activity2.currentUser2;
                // A missing or unsubscribed user gets a 180000 ms (3 minute) cap and a subscribed
                // user gets 600000 ms (10 minutes); reaching the cap is reported to
                // ChatRecorderInfoListener.
                if (user == null || !user.isSubscribed()) {
                    activity2.mediaRecorder.setMaxDuration(180000);
                } else {
                    activity2.mediaRecorder.setMaxDuration(600000);
                }
                activity2.mediaRecorder.setOnInfoListener(new ChatRecorderInfoListener(activity2));
                try {
                    activity2.mediaRecorder.prepare();
                    activity2.mediaRecorder.start();
                    // The start time is taken only after start succeeds, and the record view's
                    // timer begins at the same point.
                    activity2.recordStartTime = System.currentTimeMillis();
                    activity2.recordView.startRecordTimer();
                    return;
                } catch (Exception e) {
                    // If prepare or start throws, the recorder is released and every piece of
                    // recording state on the activity is set to null, so no half-started recording
                    // is left behind.
                    e.printStackTrace();
                    activity2.mediaRecorder.release();
                    activity2.mediaRecorder = null;
                    activity2.recordingFile = null;
                    activity2.recordingItem = null;
                    return;
                }
        }
    }
}
