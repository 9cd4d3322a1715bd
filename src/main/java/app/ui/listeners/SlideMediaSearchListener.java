/*
 * Removes a deleted item from a SlideMediaActivity when a DeleteCallback reports its key, by
 * finding the item's position with indexOfKey and removing it with removeItemAt.
 */
package app.ui.listeners;

import com.alravio.withu.ui.activities.SlideMediaActivity;
import app.callbacks.DeleteCallback;
import runtime.Checks;

public final class SlideMediaSearchListener implements DeleteCallback {
    public final SlideMediaActivity activity;

    public SlideMediaSearchListener(SlideMediaActivity slideMediaActivity) {
        this.activity = slideMediaActivity;
    }

    @Override
    public void onDeleted(String key) {
        SlideMediaActivity this$0 = this.activity;
        Checks.checkNotNullParameter(this$0, "this$0");
        // Null or empty keys are ignored, and indexOfKey returning -1 means no item has that key,
        // so nothing is removed.
        if (key != null && key.length() > 0) {
            int indexOfKey = this$0.indexOfKey(key);
            if (indexOfKey != -1) {
                this$0.removeItemAt(indexOfKey);
            }
        }
    }

}
