/*
 * Builds every grid cell in code, sized from SelectionState.columnCount and the parent's width,
 * and binds it to one Media path. Checked state is read from selectedPaths, while every change
 * goes through select or selectAll to SelectionState.INSTANCE and is then reported to the
 * listener. The box's change listener is detached while a recycled row is rebound, so only user
 * changes reach select.
 */
package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.modules.filepicker.models.Media;
import com.alravio.withu.modules.filepicker.views.SmoothCheckBox;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.List;

import filepicker.SelectionState;

/**
 * Grid of the picker's pictures and videos: a square thumbnail with a check box. Tapping an item
 * selects or unselects its path (within SelectionState's limit) and tells the listener.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaHolder> {

    public interface Listener {
        void onItemSelected();
    }

    public List<Media> medias;
    private final Context context;
    private final RequestManager requestManager;
    private final List<String> selectedPaths;
    private final Listener listener;

    public MediaAdapter(Context context, RequestManager requestManager, List<Media> medias, List<String> selectedPaths,
                        boolean showCamera, Listener listener) {
        this.context = context;
        this.requestManager = requestManager;
        this.medias = medias;
        this.selectedPaths = selectedPaths;
        this.listener = listener;
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final SmoothCheckBox checkBox;

        MediaHolder(FrameLayout root, ImageView thumbnail, SmoothCheckBox checkBox) {
            super(root);
            this.thumbnail = thumbnail;
            this.checkBox = checkBox;
        }
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Math.max keeps a zero or negative column count from dividing by zero below.
        int columns = Math.max(1, SelectionState.columnCount);
        // Before the first layout the parent's width is 0, so the row falls back to WRAP_CONTENT;
        // with a 1080 px parent and 3 columns each row is 360 px tall.
        int size = parent.getWidth() > 0 ? parent.getWidth() / columns : ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        SmoothCheckBox checkBox = new SmoothCheckBox(context);
        // The box is 24 dp in pixels, and its margin on every side is a quarter of that; at
        // density 3 that is 72 px with an 18 px margin.
        int boxSize = (int) (24 * context.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(boxSize, boxSize, Gravity.TOP | Gravity.END);
        boxParams.setMargins(boxSize / 4, boxSize / 4, boxSize / 4, boxSize / 4);
        root.addView(checkBox, boxParams);
        return new MediaHolder(root, thumbnail, checkBox);
    }

    @Override
    public void onBindViewHolder(final MediaHolder holder, int position) {
        final Media media = medias.get(position);
        requestManager.load(new File(media.getPath())).centerCrop().into(holder.thumbnail);
        // The listener is detached before the recycled box is set to this item's state, so
        // restoring that state does not call select for the new item.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedPaths.contains(media.getPath()));
        holder.checkBox.setVisibility(SelectionState.selectAllowed ? View.VISIBLE : View.GONE);
        holder.checkBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                select(media, isChecked, holder);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the cell uses the check box's click handling, so both kinds of
                // tap reach select the same way.
                holder.checkBox.performClick();
            }
        });
    }

    private void select(Media media, boolean selected, MediaHolder holder) {
        if (selected) {
            // A path that is already selected goes through even at the limit; only a new path is
            // refused, and its box is set back to unchecked.
            if (!SelectionState.INSTANCE.canSelectMore() && !selectedPaths.contains(media.getPath())) {
                // Over the limit: the box goes back to unchecked.
                holder.checkBox.setChecked(false);
                return;
            }
            SelectionState.INSTANCE.addSelection(media.getPath(), 1);
        } else {
            SelectionState.INSTANCE.removeSelection(media.getPath(), 1);
        }
        if (listener != null) listener.onItemSelected();
    }

    /**
     * Only the paths of the items shown here are counted, even when selectedPaths holds others.
     */
    public int getSelectedItemCount() {
        int count = 0;
        for (Media media : medias) {
            if (selectedPaths.contains(media.getPath())) count++;
        }
        return count;
    }

    /** Selects every shown item (as far as the limit allows), or clears them all. */
    public void selectAll(boolean select) {
        for (Media media : medias) {
            if (select) {
                SelectionState.INSTANCE.addSelection(media.getPath(), 1);
            } else {
                SelectionState.INSTANCE.removeSelection(media.getPath(), 1);
            }
        }
        // Every row is rebound so its box shows the new state before the listener is told.
        notifyDataSetChanged();
        if (listener != null) listener.onItemSelected();
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }
}
