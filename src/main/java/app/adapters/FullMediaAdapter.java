/*
 * Shows chat media Content items in full-size rows. Image-like types 1, 5, 17 and 18 go into a
 * zoomable PhotoView through Glide, and video types 2 and 6 go into a VideoView that pauses and
 * resumes on tap. The adapter holds the caller's list itself, so removals made here change that
 * list. Binding also enforces self-destruct: an expired item is removed at once, otherwise a
 * delayed removal is posted. Both paths go through removeItemByKey, which hands the item to
 * ContentDeleter and drops the row only in its callback. mediaType is overwritten on each bind
 * before it picks the folder passed to MediaFiles.getMediaFile.
 */
package app.adapters;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;
import com.alravio.withu.helper.CircularProgressBar;
import com.alravio.withu.model.Content;
import com.alravio.withu.modules.glide.GlideImageLoader;
import com.alravio.withu.modules.photoview.PhotoView;
import com.alravio.withu.services.Downloader;

import app.delete.ContentDeleter;
import app.dialog.GenericDialog;
import app.emoticon.MediaFiles;
import imaging.GlideApp;
import app.glide2.AppRequestOptions;
import app.layout.ViewInflater;
import app.callbacks.DeleteCallback;
import app.listeners.ItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class FullMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the holder's adapter position when an image is tapped. It may be null, in which
     * case taps are ignored.
     */
    public ItemClickListener clickListener;

    public List<Content> items = new ArrayList<>();
    /**
     * Shared across binds: each bind sets it from the content type before looking up local files,
     * so its value before a bind carries no meaning.
     */
    public String mediaType = "media_type_image_sent";
    public Activity activity;

    public FullMediaAdapter(List<Content> data, Activity activity, ItemClickListener listener) {
        this.items = data;
        this.activity = activity;
        clickListener = listener;
    }

    /**
     * Finds the first item whose key equals key, then starts a delete for it. If nothing matches,
     * nothing happens, which also covers a second timed removal for an item already gone.
     */
    public final void removeItemByKey(String key) {
        int index = -1;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getKey().equals(key)) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            // The item is fixed before the delete starts. The callback looks it up again and
            // skips the removal if it is no longer in the list.
            final Content target = items.get(index);
            // The deleter receives a one-item list holding just the matched content.
            ArrayList<Content> arrayList = new ArrayList<>();
            arrayList.add(items.get(index));
            new ContentDeleter(arrayList, new DeleteCallback() {
                @Override
                public void onDeleted(String contentKey) {
                    if(items != null && !items.isEmpty()) {
                        // The index is looked up again because the list may have changed while the
                        // delete ran, so an earlier index could point at another item.
                        int removeIndex = items.indexOf(target);
                        if(removeIndex != -1) {
                            items.remove(removeIndex);
                            // The notification uses the same index just removed, so later rows
                            // shift up with an animation instead of a full refresh.
                            notifyItemRemoved(removeIndex);
                        }
                    }
                }
            }).launchDelete();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the content timestamp as the row id, and 0 when the list is null.
        return items == null ? 0 : items.get(position).getTimestamp();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps content types to two view types: 0 for image-like content and 1 for video. Any
        // other type falls back to the default of 0 and gets an image holder that the bind switch
        // then leaves blank.
        switch (items.get(position).getCType()) {
            case 1 :
            case 5 :
            case 17 :
            case 18 :
                return 0;
            case 2 :
            case 6 :
                return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Content content = items.get(position);
        if(content != null) {
            // Self-destructing content: remove it now if expired, otherwise schedule removal
            if(content.getDestroySeconds() > 0 && content.getSeenTime() > 1000L) {
                long seenTime = content.getSeenTime();
                // Example: seen at T with 10 destroy seconds, so the item expires at T + 10000 ms.
                long expirationAt = seenTime + (content.getDestroySeconds() * 1000L);
                long currentTime = Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
                if(currentTime > expirationAt) {
                    removeItemByKey(content.getKey());
                }
                else {
                    // Elapsed time since the item was seen. At T + 4000 this is 4000.
                    long d1 = Math.abs(currentTime - content.getSeenTime());
                    // Time left until expiry: |10000 - 4000| = 6000 ms. Each bind before expiry
                    // posts its own removal, and the later ones find no matching key.
                    long d2 = Math.abs(content.getDestroySeconds() * 1000L - d1);
                    // The no-argument Handler posts to the looper of the binding thread, so
                    // removeItemByKey runs back on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeItemByKey(content.getKey());
                        }
                    }, d2);
                }
            }
            // The same lookup drives both branches. The text "local_upload" marks content that is
            // still a local file path, not a stored media file name.
            String fileName = MediaFiles.getStorageFileName(content.getContent());
            switch (content.getCType()) {
                case 1:
                case 5:
                case 17:
                case 18: {
                    // Picks the folder name for this content type. Stickers (17, 18) use one
                    // folder whether they were sent or received.
                    if(content.getCType() == 5) {
                        mediaType = "media_type_image";
                    } else if(content.getCType() == 1) {
                        mediaType = "media_type_image_sent";
                    } else if(content.getCType() == 17 || content.getCType() == 18) {
                        mediaType = "media_type_sticker";
                    }
                    // Pending content shows determinate progress unless progress is -1, which
                    // switches to a spinner.
                    if(content.getStatus().equalsIgnoreCase("pending")) {
                        ImageViewHolder holde = (ImageViewHolder) holder;
                        holde.progressBar.setVisibility(View.VISIBLE);
                        if(content.getProgress() != -1) {
                            holde.progressBar.setIndeterminate(false);
                            holde.progressBar.setProgress(content.getProgress());
                        }
                        else {
                            holde.progressBar.setIndeterminate(true);
                        }
                    }
                    else {
                        // The bar stays visible while Downloader still reports this key
                        // downloading, so download progress is not hidden by a rebind.
                        if(!Downloader.utils.isDownloading(content.getKey())) {
                            ((ImageViewHolder) holder).progressBar.setVisibility(View.GONE);
                        }
                    }
                    final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                    // The click reports the holder's current adapter position.
                    imageViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int clickedPosition = imageViewHolder.getAdapterPosition();
                            if(clickListener != null && clickedPosition != RecyclerView.NO_POSITION)
                                clickListener.onItemClick(clickedPosition);
                        }
                    });
                    // This sub-content marker identifies a remote GIF loaded by URL
                    if(content.getSub_content() != null && content.getSub_content()
                        .equalsIgnoreCase("GIF_#0?89~3_1~23^0?4#")) {
                        // The attribution view is shown only on this branch and hidden on the
                        // other, so a recycled holder never keeps it by mistake.
                        imageViewHolder.attributionView.setVisibility(View.VISIBLE);
                        CircularProgressBar progressBar = imageViewHolder.progressBar;
                        // The bar is made determinate because the loader receives it to show the
                        // load's progress.
                        progressBar.setIndeterminate(false);
                        GlideImageLoader mImageLoader = new GlideImageLoader(imageViewHolder.photoView,
                            progressBar,
                            activity,
                            null,
                            null
                        );
                        mImageLoader.load(content.getContent(), (AppRequestOptions) MediaHelpers.createBuilder(
                            R.drawable.error_icon_padding_large));
                    }
                    else {
                        imageViewHolder.attributionView.setVisibility(View.GONE);
                        if(fileName != null) {
                            if(fileName.equalsIgnoreCase("local_upload")) {
                                // A local upload is loaded straight from the content value and
                                // skips the memory cache.
                                GlideApp.withContext(imageViewHolder.photoView.getContext())
                                    .load(content.getContent())
                                    .apply(((AppRequestOptions) MediaHelpers.createBuilder(R.drawable.error_icon_padding_small))
                                    .skipMemoryCache(true)).into(imageViewHolder.photoView);
                                // Clears the tap listener set above, so taps on a local upload
                                // report nothing.
                                imageViewHolder.photoView.setOnClickListener(null);
                            } else {
                                if (fileName.endsWith(".gif")) {
                                    // A .gif file moves the type to its gif folder, but stickers
                                    // keep the sticker folder.
                                    if (content.getCType() == 5) {
                                        mediaType = "media_type_gif";
                                    } else if (content.getCType() == 1) {
                                        mediaType = "media_type_gif_sent";
                                    }
                                    File file = MediaFiles.getMediaFile(mediaType, fileName);
                                    // When the file is missing, nothing is loaded and the progress
                                    // bar keeps its earlier state.
                                    if (file != null && file.exists()) {
                                        // override with Integer.MIN_VALUE, Glide's SIZE_ORIGINAL
                                        // value, decodes the file at full size instead of the
                                        // view's size.
                                        GlideApp.withContext(imageViewHolder.photoView.getContext())
                                            .asGif()
                                            .loadString(file.getAbsolutePath())
                                            .applyRequestOptions(((AppRequestOptions) MediaHelpers.createBuilder(
                                                R.drawable.error_icon_padding_large))
                                            .skipMemoryCache(true))
                                            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                            .into(imageViewHolder.photoView);
                                        imageViewHolder.progressBar.setVisibility(View.GONE);
                                    }
                                } else {
                                    File file = MediaFiles.getMediaFile(mediaType, fileName);
                                    if (file != null && file.exists()) {
                                        GlideApp.withContext(imageViewHolder.photoView.getContext())
                                            .load(file.getAbsolutePath())
                                            .apply(((AppRequestOptions) MediaHelpers.createBuilder(
                                                R.drawable.error_icon_padding_large))
                                            .skipMemoryCache(true))
                                            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                            .into(imageViewHolder.photoView);
                                        // The bar is hidden only once a local file was found and
                                        // handed to Glide.
                                        imageViewHolder.progressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 2:
                case 6: {
                    // Type 6 reads from the received video folder, and type 2 from the sent one.
                    if(content.getCType() == 6) {
                        mediaType = "media_type_video";
                    } else {
                        mediaType = "media_type_video_sent";
                    }
                    // Same progress rules as for images, applied to the video holder's bar.
                    if(content.getStatus().equalsIgnoreCase("pending")) {
                        VideoViewHolder holde = (VideoViewHolder) holder;
                        holde.progressBar.setVisibility(View.VISIBLE);
                        if(content.getProgress() != -1) {
                            holde.progressBar.setIndeterminate(false);
                            holde.progressBar.setProgress(content.getProgress());
                        }
                        else {
                            holde.progressBar.setIndeterminate(true);
                        }
                    }
                    else {
                        if(!Downloader.utils.isDownloading(content.getKey()))
                            ((VideoViewHolder) holder).progressBar.setVisibility(View.GONE);
                    }
                    try {
                        // This repeats the file-name lookup from above for the video branch.
                        String path = MediaFiles.getStorageFileName(content.getContent());
                        if(path != null) {
                            if(path.equalsIgnoreCase("local_upload")) {
                                // For a local upload, the content value itself is the file path.
                                File file = new File(content.getContent());
                                if(file.exists()) {
                                    ((VideoViewHolder) holder).videoView.setVideoPath(file.getAbsolutePath());
                                }
                            } else {
                                File file = MediaFiles.getMediaFile(mediaType, path);
                                // A file still being downloaded is not played, because it may be
                                // incomplete.
                                if((file != null && file.exists()) && !Downloader.utils.isDownloading(content.getKey())) {
                                    ((VideoViewHolder) holder).videoView.setVideoPath(file.getAbsolutePath());
                                }
                                else {
                                    // When there is no file and no download running, a dialog
                                    // reports the failure. Its confirm and cancel callbacks do
                                    // nothing.
                                    if(!Downloader.utils.isDownloading(content.getKey())) {
                                        GenericDialog genericDialog = new GenericDialog(activity, 1, new GenericDialog.GenericDialogListener() {
                                            @Override
                                            public void onConfirm(boolean isCustom) {

                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                                        genericDialog.setIconForFlags(2);
                                        genericDialog.message = activity.getString(R.string.download);
                                        genericDialog.message = activity.getString(R.string.download_failed_message);
                                        genericDialog.show();
                                    }
                                }
                            }
                        }

                        ((VideoViewHolder) holder).videoView.requestFocus();
                        ((VideoViewHolder) holder).videoView.setOnPreparedListener(new MediaPreparedListener(holder));

                        // Drives the progress bar from player events and returns true only for the
                        // three events it handles.
                        MediaPlayer.OnInfoListener markerListener = new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                switch (what) {
                                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                                        ((VideoViewHolder) holder).progressBar.setVisibility(View.GONE);
                                        return true;
                                    }
                                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    {
                                        ((VideoViewHolder) holder).progressBar.setIndeterminate(true);
                                        ((VideoViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                                        return true;
                                    }
                                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    {
                                        ((VideoViewHolder) holder).progressBar.setVisibility(View.GONE);
                                        return true;
                                    }
                                }
                                return false;
                            }
                        };

                        ((VideoViewHolder) holder).videoView.setOnInfoListener(markerListener);

                        // A final local lets the click listener reach this holder's views.
                        final VideoViewHolder finalHolder = (VideoViewHolder) holder;
                        ((VideoViewHolder) holder).videoWrapper.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap toggles playback, and the play button is shown only while
                                // paused.
                                if(finalHolder.videoView.isPlaying()) {
                                    finalHolder.videoView.pause();
                                    finalHolder.playButton.setVisibility(View.VISIBLE);
                                }
                                else {
                                    finalHolder.videoView.start();
                                    finalHolder.playButton.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    catch (Exception e) {
                        // A failure in video setup is only printed, so the bind finishes without
                        // the missing listeners.
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // View type 1 inflates the video layout, and any other type gets the image layout,
        // matching getItemViewType.
        switch (viewType) {
            case 1 : {
                view = ViewInflater.inflate(parent, R.layout.full_video_item, parent, false);
                return new VideoViewHolder(view);
            }
            default: {
                view = ViewInflater.inflate(parent, R.layout.full_image_item, parent, false);
                return new ImageViewHolder(view);
            }
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout videoWrapper;
        public VideoView videoView;
        public AppCompatImageView playButton;
        public CircularProgressBar progressBar;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            videoWrapper = itemView.findViewById(R.id.videoViewWrapper);
            videoView = itemView.findViewById(R.id.videoView);
            playButton = itemView.findViewById(R.id.playBtn);
            progressBar = itemView.findViewById(R.id.progress_download);
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public PhotoView photoView;
        public AppCompatImageView attributionView;
        public CircularProgressBar progressBar;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.image_content);
            attributionView = itemView.findViewById(R.id.attribution_full);
            progressBar = itemView.findViewById(R.id.progress_download);
        }
    }
}
