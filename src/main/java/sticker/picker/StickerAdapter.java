/*
 * Binds sticker thumbnails into a RecyclerView and reports taps through a StickerSelectListener.
 * For each position it wraps the sticker URL in a Content object and derives a storage file name
 * from it. Depending on whether a local media file is usable, it either loads that file directly
 * with Glide or hands the item to GlideImageLoader, which also drives the row's progress bar. The
 * same adapter serves tab rows, grid pages and search results; isSearch only picks which row
 * layout onCreateViewHolder inflates.
 */
package sticker.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MediaHelpers;
import app.glide2.AppRequestOptions;
import app.emoticon.MediaFiles;
import helpers.IdGenerator;

import com.alravio.withu.R;
import com.alravio.withu.helper.CircularProgressBar;
import com.alravio.withu.model.Content;
import com.alravio.withu.modules.emoticongifkeyboard.stickers.Sticker;
import com.alravio.withu.modules.glide.GlideImageLoader;
import com.alravio.withu.services.Downloader;

import listener.StickerSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, not copied; callers add to it and then notify this adapter,
     * so the list and the notifications must stay in step.
     */
    public List<Sticker> stickers = new ArrayList<>();
    public Context context;
    public StickerSelectListener listener;
    public boolean isSearch = false;

    public StickerAdapter(Context context, List<Sticker> stickers, StickerSelectListener listener, boolean isSearch) {
        this.stickers = stickers;
        this.context = context;
        this.listener = listener;
        this.isSearch = isSearch;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Sticker sticker = stickers.get(position);
        if (sticker != null) {
            // A new Content is built on every bind, with the current time and a freshly generated
            // id, to carry the sticker URL into the file-name lookup and the image loaders.
            Content content = new Content(System.currentTimeMillis(), null, 17, sticker.getStickerUrl(),
                null, IdGenerator.generateId(), null, 0L,
                    null, -1L, "local");
            String stickerName = MediaFiles.getStorageFileName(content.getContent());
            // When no storage file name can be derived, nothing is loaded and no click listener is
            // set for this row.
            if (stickerName != null) {
                File stickerFile = MediaFiles.getMediaFile("media_type_sticker",
                        stickerName);
                // The local file is used only when it exists and Downloader.utils.isDownloaded
                // returns false for the content key; otherwise the branch below loads through
                // GlideImageLoader.
                if (stickerFile != null && stickerFile.exists() &&
                    !Downloader.utils.isDownloaded(content.getKey())) {
                    ((StickerViewHolder) holder).progressBar.setVisibility(View.GONE);
                    // The memory cache is skipped, so the thumbnail is decoded from the file on
                    // disk each time.
                    IdGenerator.glide(((StickerViewHolder) holder).thumbnail.getContext())
                            .load(stickerFile.getAbsolutePath())
                            .apply(((AppRequestOptions) MediaHelpers.createBuilder(R.drawable.error_icon_padding_small))
                                    .skipMemoryCache(true)).into(((StickerViewHolder) holder).thumbnail);
                } else {
                    CircularProgressBar circularProgressBar = ((StickerViewHolder) holder).progressBar;
                    // Determinate mode lets the loader show download progress rather than a
                    // spinning bar.
                    circularProgressBar.setIndeterminate(false);
                    GlideImageLoader glideImageLoader = new GlideImageLoader(
                        ((StickerViewHolder) holder).thumbnail,
                        ((StickerViewHolder) holder).progressBar, content,
                        context, null, null);
                    glideImageLoader.load(content.getContent(),
                            (AppRequestOptions) MediaHelpers.createBuilder(R.drawable.error_icon_padding_large));
                }
                ((StickerViewHolder) holder).thumbnail.setOnClickListener(new View.OnClickListener() {
                    /**
                     * Called when a view has been clicked.
                     *
                     * @param view The view that was clicked.
                     */
                    @Override
                    public void onClick(View view) {
                        // Taps before a listener is supplied are ignored.
                        if (listener != null) {
                            listener.onStickerSelected(sticker);
                        }
                    }
                }
                );
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Search results use their own row layout; all other callers pass false and get the
        // standard item.
        View view = isSearch ? LayoutInflater.from(context).inflate(R.layout.sticker_search_item
                , parent, false) : LayoutInflater.from(context).inflate(R.layout.sticker_item
                , parent, false);
        return new StickerViewHolder(view);
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public CircularProgressBar progressBar;
        public AppCompatImageView thumbnail;

        /**
         * Views are looked up once here and reused on every bind of this holder.
         */
        public StickerViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }
}
