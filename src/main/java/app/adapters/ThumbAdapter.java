/*
 * Shows Content items as thumbnails, each marked when selected. Each bind loads the content URL
 * into a centre-cropped image through Glide with automatic disk caching. Videos get an icon label,
 * and GIF links get a text label. Because holders are recycled, every branch resets what the other
 * sets: the image is cleared when there is no valid source, the label is hidden for other types,
 * and the border is removed when the item is not selected.
 */
package app.adapters;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;
import com.alravio.withu.model.Content;

import app.emoticon.MediaFiles;
import app.glide2.AppRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import imaging.GlideApp;
import app.layout.ViewInflater;
import androidx.core.content.res.ResourcesCompat;
import app.ui.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Content> items = new ArrayList<>();
    public androidx.appcompat.app.AppCompatActivity activity;

    public ThumbAdapter(List<Content> items, androidx.appcompat.app.AppCompatActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Content currentContent = items.get(position);
        if(currentContent != null) {
            if(MediaFiles.isValidString(currentContent.getContent())) {
                ((AppRequestBuilder) GlideApp.withActivity(activity)
                    .load(currentContent.getContent())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop())
                    .into(((ThumbViewHolder) holder).thumbImage);
            }
            else {
                // Cancels any pending load and clears the drawable, so a recycled holder doesn't
                // show the previous item's image.
                GlideApp.withActivity(activity).clear(((ThumbViewHolder) holder).thumbImage);
                ((ThumbViewHolder) holder).thumbImage.setImageDrawable(null);
            }

            // The label appears for type 2 content, or for content whose URL MediaFiles classifies
            // as type 7 and that ends in ".gif".
            if(currentContent.getCType() == 2
                || (MediaFiles.getMediaTypeFromUrl(currentContent.getContent()) == 7 && currentContent.getContent().endsWith(".gif"))) {
                ((ThumbViewHolder) holder).typeLabel.setVisibility(View.VISIBLE);
                // The default font is loaded on every labelled bind but used only on the GIF path.
                Typeface defaultTypeface = ResourcesCompat.getFont(activity,
                    R.font.robot_medium);
                if(currentContent.getCType() == 2) {
                    // Video labels use an icon font from assets, so the video_icon string is drawn
                    // as a glyph.
                    Typeface typeface = FontUtils.loadTypeface(activity,
                        "fonts/fontawesome-webfont.ttf");
                    ((ThumbViewHolder) holder).typeLabel.setTypeface(typeface);
                    ((ThumbViewHolder) holder).typeLabel.setText(activity.getString(R.string.video_icon));
                }
                else {
                    ((ThumbViewHolder) holder).typeLabel.setText(activity.getString(R.string.gif));
                    ((ThumbViewHolder) holder).typeLabel.setTypeface(defaultTypeface);
                }
            }
            else {
                ((ThumbViewHolder) holder).typeLabel.setVisibility(View.GONE);
            }

            // Selection is read from the content itself, so changing it needs a rebind to update
            // the border.
            if(currentContent.isSelected()) {
                ((ThumbViewHolder) holder).rootView.setBackgroundResource(R.drawable.selected_view_border);
            }
            else {
                ((ThumbViewHolder) holder).rootView.setBackground(null);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.drawing_small_item, parent, false);
        return new ThumbViewHolder(view);
    }

    public static class ThumbViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView thumbImage;
        public AppCompatTextView typeLabel;
        public RelativeLayout rootView;

        public ThumbViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.mImageView);
            typeLabel = itemView.findViewById(R.id.mType);
            rootView = itemView.findViewById(R.id.rl_root_view);
        }
    }
}
