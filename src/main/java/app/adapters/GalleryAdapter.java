/*
 * Shows a media gallery of image, GIF and video thumbnails with date header rows. getItemViewType
 * turns CType 12 into view type 12 and media CTypes into 1, and onCreateViewHolder inflates a date
 * row for 12 and a thumbnail row for anything else. onBindViewHolder loads each thumbnail from a
 * local file or a thumbnail URL, or queues a download through DataStore when the saved file is
 * missing. Tapping a thumbnail or play button opens SlideMediaActivity unless items are selected
 * or that item's download is queued. The thumbnailType field is shared across binds, and each
 * image bind overwrites it.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.helper.CircularProgressBar;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.Download;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.modules.glide.GlideImageLoader;
import com.alravio.withu.services.Downloader;
import com.alravio.withu.services.Uploader;
import com.alravio.withu.ui.activities.SlideMediaActivity;
import app.emoticon.MediaFiles;
import app.store.DataStore;
import dates.DateUtils2;
import app.layout.ViewInflater;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public List<Content> items;
    /**
     * A media row shows its selected overlay when its item is in this list, and taps don't open
     * the viewer while the list is non-empty.
     */
    public List<Content> selectedItems;
    /**
     * Media folder type for non-GIF images; each image bind sets it from the item's CType before
     * reading it (5 gives media_type_image, 1 gives media_type_image_sent).
     */
    public String thumbnailType = "media_type_image_sent";

    public GalleryAdapter(Activity activity, List<Content> items, List<Content> selectedItems) {
        this.activity = activity;
        this.items = items;
        this.selectedItems = selectedItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 12 gets a date row; type 1 and the default type 0 both get a thumbnail
        // row.
        if (12 == viewType) {
            View view = ViewInflater.inflate(parent, R.layout.media_date_item, parent, false);
            return new DateHolder(view);
        }
        View view = ViewInflater.inflate(parent, R.layout.gallery_thumbnail, parent, false);
        return new ThumbnailHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // CType 12 keeps the value 12, and CTypes 1–3 and 5–9 map to 1; anything else gets
        // RecyclerView's default of 0.
        switch (items.get(position).getCType()) {
            case 12:
                return 12;
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return 1;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Content content = items.get(position);
        // Only CTypes 1, 5, 2, 6 and 12 have cases; for any other CType the row's views are left
        // unchanged.
        switch (content.getCType()) {
            case 1:
            case 5:
                 if(content.getCType() == 5){
                     thumbnailType = "media_type_image";
                 }
                 else if(content.getCType() == 1){
                     thumbnailType = "media_type_image_sent";
                 }
                ((ThumbnailHolder) holder).playButton.setVisibility(View.GONE);
                boolean isDownloadQueued = Downloader.utils.isQueued(content.getKey());
                // The ring shows while a download is queued or an upload is pending for the key:
                // determinate at the stored progress, or spinning when progress is -1. Otherwise
                // it is hidden.
                if (isDownloadQueued || Uploader.Companion.isPending(content.getKey())) {
                    ((ThumbnailHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    if (content.getProgress() != -1) {
                        ((ThumbnailHolder) holder).progressBar.setIndeterminate(false);
                        ((ThumbnailHolder) holder).progressBar.setProgress(content.getProgress());
                    } else {
                        ((ThumbnailHolder) holder).progressBar.setIndeterminate(true);
                    }
                } else if (!isDownloadQueued) {
                    ((ThumbnailHolder) holder).progressBar.setVisibility(View.GONE);
                }
                String imageContent = content.getContent();
                // The storage file name chooses the source. With null, nothing is loaded.
                // "local_upload" means the content is a local path. A .gif name uses the GIF
                // folder, and any other name uses the folder in thumbnailType.
                String fileName = MediaFiles.getStorageFileName(imageContent);
                if (fileName != null) {
                    if (fileName.equalsIgnoreCase("local_upload")) {
                        // A local upload loads straight from its path, with the error placeholder
                        // and memory caching skipped.
                        helpers.IdGenerator.with(((ThumbnailHolder) holder).thumbnail.getContext())
                                .load(content.getContent())
                                .apply(((com.bumptech.glide.request.RequestOptions) MediaHelpers.createBuilder(R.drawable.error_icon_padding_small)).skipMemoryCache(true))
                                .into(((ThumbnailHolder) holder).thumbnail);
                    } else if (fileName.endsWith(".gif")) {
                        // A GIF with no saved copy, or with a download still queued, is handed to
                        // startDownload, and nothing is loaded into the thumbnail during this
                        // bind.
                        File gifFile = MediaFiles.getMediaFile("media_type_gif_sent", fileName);
                        if (gifFile == null || !gifFile.exists() || Downloader.utils.isQueued(content.getKey())) {
                            //DOWNLOAD IF NOT EXIST
                            startDownload(content.getContent(), fileName, "media_type_gif_sent", content.getKey());
                        } else {
                            ((ThumbnailHolder) holder).progressBar.setIndeterminate(false);
                            // With the file present, GlideImageLoader loads it through the
                            // holder's ring, which is then hidden right after the load starts.
                            new GlideImageLoader(((ThumbnailHolder) holder).thumbnail, ((ThumbnailHolder) holder).progressBar, content, this.activity, null, null).loadGif(gifFile.getAbsolutePath(), ((com.bumptech.glide.request.RequestOptions) MediaHelpers.createBuilder(R.drawable.error_icon_padding_large)));
                            ((ThumbnailHolder) holder).progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // Still images follow the same rule as GIFs, but use the folder chosen by
                        // thumbnailType.
                        File imageFile = MediaFiles.getMediaFile(thumbnailType, fileName);
                        if (imageFile == null || !imageFile.exists() || Downloader.utils.isQueued(content.getKey())) {
                            //DOWNLOAD IF NOT EXIST
                            startDownload(content.getContent(), fileName, thumbnailType, content.getKey());
                        } else {
                            ((ThumbnailHolder) holder).progressBar.setIndeterminate(false);
                            new GlideImageLoader(((ThumbnailHolder) holder).thumbnail, ((ThumbnailHolder) holder).progressBar, content, this.activity, null, null).loadImage(imageFile.getAbsolutePath(), ((com.bumptech.glide.request.RequestOptions) MediaHelpers.createBuilder(R.drawable.error_icon_padding_large)));
                            ((ThumbnailHolder) holder).progressBar.setVisibility(View.GONE);
                        }
                    }
                }
                ((ThumbnailHolder) holder).thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click reads the item at the holder's current layout position, not
                        // the bound position, so it follows the row if the list shifted. A null
                        // item there is checked with an empty key and then rejected by
                        // openSlideMedia.
                        if (
                                (selectedItems == null || selectedItems.isEmpty())
                                        && !Downloader.utils.isQueued(
                                        items.get(holder.getLayoutPosition()) != null ? items.get(holder.getLayoutPosition()).getKey() : ""
                                )
                        ) {
                            GalleryAdapter.openSlideMedia(
                                    GalleryAdapter.this,
                                    ((ThumbnailHolder) holder).thumbnail,
                                    GalleryAdapter.this.items.get(holder.getLayoutPosition())
                            );
                        }
                    }
                });
                // Overlay visibility follows equals-based membership in selectedItems.
                if(selectedItems.contains(items.get(position))){
                    ((ThumbnailHolder) holder).selectedOverlay.setVisibility(View.VISIBLE);
                }
                else{
                    ((ThumbnailHolder) holder).selectedOverlay.setVisibility(View.GONE);
                }
                break;
            case 2:
            case 6:
                ((ThumbnailHolder) holder).playButton.setVisibility(View.VISIBLE);
                boolean isDownloadQueuedThumbnail = Downloader.utils.isQueued(content.getKey());
                if (isDownloadQueuedThumbnail || Uploader.Companion.isPending(content.getKey())) {
                    ((ThumbnailHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    ((ThumbnailHolder) holder).playButton.setVisibility(View.GONE);
                    if (content.getProgress() != -1) {
                        ((ThumbnailHolder) holder).progressBar.setIndeterminate(false);
                        ((ThumbnailHolder) holder).progressBar.setProgress(content.getProgress());
                    } else {
                        ((ThumbnailHolder) holder).progressBar.setIndeterminate(true);
                    }
                } else if (!isDownloadQueuedThumbnail) {
                    ((ThumbnailHolder) holder).progressBar.setVisibility(View.GONE);
                }
                // The preview comes from the item's thumbnail when isValidString accepts it, and
                // from the content string otherwise.
                if (MediaFiles.isValidString(content.getThumbnail())) {
                    ((ThumbnailHolder) holder).progressBar.setIndeterminate(false);
                    new GlideImageLoader(((ThumbnailHolder) holder).thumbnail, ((ThumbnailHolder) holder).progressBar, content, this.activity, null, null).loadImage(content.getThumbnail(), ((com.bumptech.glide.request.RequestOptions) MediaHelpers.createBuilder(R.drawable.error_icon_padding_large)));
                } else {
                    ((ThumbnailHolder) holder).progressBar.setIndeterminate(false);
                    new GlideImageLoader(((ThumbnailHolder) holder).thumbnail, ((ThumbnailHolder) holder).progressBar, content, this.activity, null, null).loadImage(content.getContent(), ((com.bumptech.glide.request.RequestOptions) MediaHelpers.createBuilder(R.drawable.error_icon_padding_large)));
                }
                ((ThumbnailHolder) holder).playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (
                                (selectedItems == null || selectedItems.isEmpty())
                                        && !Downloader.utils.isQueued(
                                        items.get(holder.getLayoutPosition()) != null ? items.get(holder.getLayoutPosition()).getKey() : ""
                                )
                        ) {
                            GalleryAdapter.openSlideMedia(
                                    GalleryAdapter.this,
                                    ((ThumbnailHolder) holder).thumbnail,
                                    GalleryAdapter.this.items.get(holder.getLayoutPosition())
                            );
                        }
                    }
                });
                if(selectedItems.contains(items.get(position))){
                    ((ThumbnailHolder) holder).selectedOverlay.setVisibility(View.VISIBLE);
                }
                else{
                    ((ThumbnailHolder) holder).selectedOverlay.setVisibility(View.GONE);
                }
                break;
            case 12:
                ((DateHolder) holder).dateText.setText(DateUtils2.formatDateHeader(this.activity, content.getTimestamp()));
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        // The timestamp serves as the id, so items with equal timestamps share one.
        return this.items == null ? 0L : this.items.get(position).getTimestamp();
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Opens the slide viewer for the given item with a shared-element transition.
     * @param root the thumbnail used as shared element
     * @param content the item to show
     */
    public static void openSlideMedia(GalleryAdapter galleryAdapter, AppCompatImageView root, Content content) {
        // Does nothing unless the item and its key are non-null, the activity exists and isn't
        // finishing, and a view is given. The item goes in the "content" extra, and the thumbnail
        // is the shared element named "media".
        if (content != null && content.getKey() != null && galleryAdapter.activity != null && !galleryAdapter.activity.isFinishing() && root != null) {
            Intent intent = new Intent(galleryAdapter.activity, SlideMediaActivity.class);
            intent.putExtra("content", content);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(galleryAdapter.activity, root, "media");
            galleryAdapter.activity.startActivity(intent, options.toBundle());
        }
    }


    public static class DateHolder extends RecyclerView.ViewHolder {
        public CustomTextView dateText;

        public DateHolder(View itemView) {
            super(itemView);
            this.dateText = (CustomTextView) itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Looks up the thumbnail row's views once per inflated row; date rows use DateHolder instead.
     */
    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        public AppCompatImageButton playButton;
        public AppCompatImageView thumbnail;
        public CircularProgressBar progressBar;
        public FrameLayout selectedOverlay;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            this.thumbnail = (AppCompatImageView) itemView.findViewById(R.id.thumbnail);
            this.selectedOverlay = (FrameLayout) itemView.findViewById(R.id.selected_overlay);
            this.playButton = (AppCompatImageButton) itemView.findViewById(R.id.play_button);
            this.progressBar = (CircularProgressBar) itemView.findViewById(R.id.progress_download);
        }
    }

    /**
     * Records a Download with the URL, key, name and media-folder type in DataStore, then starts
     * the downloader. Binds call this, so it runs again on every bind of an item whose file is
     * still missing or queued.
     */
    public final void startDownload(String content, String fileName, String mediaType, String key){
        Download download = new Download();
        download.setUrl(content);
        download.setKey(key);
        download.setName(fileName);
        download.setType(mediaType);
        DataStore.getInstance().saveDownload(download);
        WITHU.startDownloader();
    }
}
