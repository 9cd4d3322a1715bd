/*
 * Dialog click listener for two screens, where mode decides what target and data hold. Mode 0
 * takes a SettingsActivity and the list's labels, shows the chosen label and stores a
 * notification_visibility value. Any other mode takes a caption field and the SlideMediaActivity,
 * and saves the typed caption on the current slide.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.AppPrefs;

import com.google.firebase.firestore.CollectionReference;
import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.modules.customviews.CustomEditText;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.ui.activities.SettingsActivity;
import com.alravio.withu.ui.activities.SlideMediaActivity;

import handlers.CaptionSuccessListener;
import network.NetworkMonitor;

public final class SettingsSlideDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object data;

    public SettingsSlideDialogListener(Object source, Object payload, int type) {
        this.mode = type;
        this.target = source;
        this.data = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int option) {
        switch (mode) {
            case 0:
                handleVisibilitySelection((SettingsActivity) target, (String[]) data, option);
                break;
            default:
                handleCaptionUpdate((CustomEditText) target, (SlideMediaActivity) data);
                break;
        }
    }

    private static void handleVisibilitySelection(SettingsActivity activity, String[] options, int which) {
        TextView visibilityView = (CustomTextView) activity.findCachedView(R.id.tv_visibility);
        // which must be a valid index into options, or this line throws before anything is stored.
        visibilityView.setText(options[which]);
        int visibility;
        // The index maps to stored values 0→1, 1→0 and 2→-1; any other index is stored unchanged,
        // so 3 stays 3.
        switch (which) {
            case 0:
                visibility = 1;
                break;
            case 1:
                visibility = 0;
                break;
            case 2:
                visibility = -1;
                break;
            default:
                visibility = which;
                break;
        }
        AppPrefs.putIntPref("notification_visibility", visibility);
    }

    private static void handleCaptionUpdate(CustomEditText edt, SlideMediaActivity activity) {
        String text = String.valueOf(edt.getText());
        int end = text.length() - 1;
        int start = 0;
        boolean startFound = false;
        // trims whitespace from both ends
        while (start <= end) {
            // Characters up to ' ' are dropped from both ends, so " hi " becomes "hi" and a blank
            // field becomes "".
            boolean isSpace = text.charAt(!startFound ? start : end) <= ' ';
            if (!startFound) {
                if (!isSpace) {
                    startFound = true;
                } else {
                    ++start;
                }
            } else {
                if (!isSpace) {
                    break;
                }
                --end;
            }
        }
        String caption = text.subSequence(start, end + 1).toString();
        // The trimmed caption needs at least two characters; "a" or an empty field only shows the
        // please_type_some_caption toast.
        if (caption.length() > 1) {
            // Without a connection nothing changes, either locally or on the server; only a
            // check_internet toast appears.
            if (NetworkMonitor.getInstance().isConnected()) {
                TextView textView = activity.captionView;
                // The view and the in-memory Content change before the write is sent. The
                // Firestore call updates the sContent field of the current content's document in
                // memoriesCollection, and CaptionSuccessListener mode 5 runs only on success.
                textView.setVisibility(View.VISIBLE);
                textView = activity.captionView;
                textView.setText(caption);
                Content content = activity.currentContent;
                content.setSub_content(caption);
                CollectionReference captionRef = activity.memoriesCollection;
                Content current = activity.currentContent;
                captionRef.document(current.getKey()).update("sContent", caption).addOnSuccessListener(new CaptionSuccessListener(activity, 5));
            } else {
                Toast.makeText(activity.activityContext, activity.getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            Activity context = activity.activityContext;
            Toast.makeText(context, context.getString(R.string.please_type_some_caption), Toast.LENGTH_SHORT).show();
        }
    }
}
