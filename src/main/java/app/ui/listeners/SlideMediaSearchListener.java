package app.ui.listeners;

import com.alravio.withu.ui.activities.SlideMediaActivity;
import deletion.DeleteCallback;
import runtime.Checks;
import search.SearchCallback;

public final class SlideMediaSearchListener implements SearchCallback, DeleteCallback {
    public final SlideMediaActivity activity;

    public SlideMediaSearchListener(SlideMediaActivity slideMediaActivity) {
        this.activity = slideMediaActivity;
    }

    @Override
    public void onQuery(String str) {
        SlideMediaActivity this$0 = this.activity;
        Checks.checkNotNullParameter(this$0, "this$0");
        if (str != null && str.length() > 0) {
            int index = SlideMediaActivity.defaultIndex;
            int indexOfKey = this$0.indexOfKey(str);
            if (indexOfKey != -1) {
                this$0.removeItemAt(indexOfKey);
            }
        }
    }

}
