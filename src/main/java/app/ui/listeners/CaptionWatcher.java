package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.UploadMediaActivity;

/**
 * Keeps the caption typed under the selected picture or video on that item, so it is sent with it
 * and comes back when the user pages back to it.
 */
public class CaptionWatcher implements TextWatcher {
    public final UploadMediaActivity activity;

    public CaptionWatcher(UploadMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int index = activity.getSelectedIndex();
        if (activity.isValidIndex(index)) {
            Content content = activity.mediaList.get(index);
            String caption = s.toString().trim();
            content.setSub_content(caption.isEmpty() ? null : caption);
        }
    }
}
