/*
 * On a tap in the upload-media list, scrolls to the tapped position and then selects it. Long
 * presses are ignored.
 */
package app.ui.listeners;

import android.view.View;

import com.alravio.withu.ui.activities.UploadMediaActivity;

import app.adapters.RecyclerGestureListener;

public class UploadMediaItemListener implements RecyclerGestureListener.ItemClickListener {

    public final UploadMediaActivity activity;

    public UploadMediaItemListener(UploadMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View child, int position) {
        activity.scrollToItem(position);
        activity.selectItem(position);
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }
}
