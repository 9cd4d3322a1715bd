/*
 * Each load runs start, then builds a Glide request, then runs finish from the request's success
 * or failure callback. start registers this loader in the static listener map of
 * WithUGlideModule.ProgressDispatcher under the URL and shows the bar at zero. onProgress moves
 * the bar, and finish removes the map entry, hides the bar and runs onLoaded. The map is shared by
 * all loaders and is locked on itself for every put and remove here. Still-image loads pass
 * results on to the caller's RequestListener; GIF loads do not.
 */
package com.alravio.withu.modules.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alravio.withu.helper.CircularProgressBar;
import com.alravio.withu.model.Content;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads an image (a path or a URL) into an ImageView with Glide while a CircularProgressBar shows
 * the download progress, which WithUGlideModule's interceptor reports for the URL. The bar goes
 * away once the image is shown or has failed. With a Content, the cached image is tied to that
 * message (its key is part of the cache key).
 */
public class GlideImageLoader implements WithUGlideModule.ProgressCallback {

    private final ImageView imageView;
    private final CircularProgressBar progressBar;
    @Nullable
    private final Content content;
    private final Context context;
    @Nullable
    private final RequestListener<Drawable> requestListener;
    @Nullable
    private final Runnable onLoaded;
    /**
     * Set by start and used by finish to remove the same map key. With a null model, nothing is
     * registered or removed.
     */
    private String url;

    public GlideImageLoader(ImageView imageView, CircularProgressBar progressBar, @Nullable Content content,
                            Context context, @Nullable RequestListener<Drawable> requestListener,
                            @Nullable Runnable onLoaded) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.content = content;
        this.context = context;
        this.requestListener = requestListener;
        this.onLoaded = onLoaded;
    }

    /**
     * Passes no Content, so messageOptions adds no signature and the cache key depends only on the
     * URL and the options.
     */
    public GlideImageLoader(ImageView imageView, CircularProgressBar progressBar, Context context,
                            @Nullable RequestListener<Drawable> requestListener, @Nullable Runnable onLoaded) {
        this(imageView, progressBar, null, context, requestListener, onLoaded);
    }

    /** Loads a URL or a file path as a still image. */
    public void load(String url, BaseRequestOptions<?> options) {
        // start returns false for a finishing or destroyed activity, in which case no request is
        // built and the bar is left as it was.
        if (!start(url)) return;
        into(Glide.with(context).load(url).apply(options).apply(messageOptions()));
    }

    public void loadImage(String path, BaseRequestOptions<?> options) {
        // Same as load; the path goes to Glide unchanged as the model.
        load(path, options);
    }

    /** Loads a remote URL (e.g. a storage download URL) with its download progress. */
    public void loadRemote(String url, BaseRequestOptions<?> options) {
        // Same as load; the bar only moves for progress reported under this exact URL string.
        load(url, options);
    }

    /** Loads a small version first, then the full image. */
    public void loadThumbnail(String url, BaseRequestOptions<?> options) {
        if (!start(url)) return;
        // thumbnail(0.25f) loads a copy at a quarter of the target size alongside the full request
        // and shows it until the full image arrives. The listener is attached to the full request.
        into(Glide.with(context).load(url).apply(options).apply(messageOptions()).thumbnail(0.25f));
    }

    /** Loads an animated GIF (a URL or a file path) and plays it. */
    public void loadGif(String url, BaseRequestOptions<?> options) {
        if (!start(url)) return;
        // The GIF listener only calls finish and returns false. Glide therefore still puts the
        // result or error into the view, and requestListener is never called for GIFs.
        Glide.with(context).asGif().load(url).apply(options).apply(messageOptions())
                .listener(new RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                                                boolean isFirstResource) {
                        finish();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource,
                                                   Object model,
                                                   Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        finish();
                        return false;
                    }
                })
                .into(imageView);
    }

    private RequestOptions messageOptions() {
        // A non-null Content key becomes a signature mixed into the cache key, so the same URL
        // cached for two messages is kept as two entries. Otherwise an empty RequestOptions
        // changes nothing.
        return content == null || content.getKey() == null
                ? new RequestOptions() : RequestOptions.signatureOf(new ObjectKey(content.getKey()));
    }

    private boolean start(String url) {
        // Glide refuses loads for a destroyed activity, hence this check; a context that is not an
        // activity skips it.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return false;
        }
        this.url = url;
        if (url != null) {
            // Locks on the shared map, as finish does. Keys are URLs, so a second loader starting
            // the same URL replaces the first in the map, and only the later loader receives
            // progress.
            synchronized (WithUGlideModule.ProgressDispatcher.Companion.getListeners()) {
                WithUGlideModule.ProgressDispatcher.Companion.getListeners().put(url, this);
            }
        }
        // The bar is reset to 0 and shown before the request starts, so a reused view never shows
        // the previous load's percentage.
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
        return true;
    }

    private void into(RequestBuilder<Drawable> request) {
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                // finish runs before the caller's listener in either case. Returning false when
                // there is no requestListener lets Glide show the image or the error drawable; a
                // listener that returns true takes over that job.
                finish();
                return requestListener != null && requestListener.onLoadFailed(e, model, target, isFirstResource);
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                finish();
                return requestListener != null
                        && requestListener.onResourceReady(resource, model, target, dataSource, isFirstResource);
            }
        }).into(imageView);
    }

    private void finish() {
        // Runs for both success and failure, so onLoaded also fires after an error.
        if (url != null) {
            synchronized (WithUGlideModule.ProgressDispatcher.Companion.getListeners()) {
                WithUGlideModule.ProgressDispatcher.Companion.getListeners().remove(url);
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    @Override
    public float getProgressScale() {
        return 1.0f;
    }

    @Override
    public void onProgress(long bytesRead, long expectedLength) {
        // An unknown or zero length is ignored, which also keeps the division below from dividing
        // by zero; the bar then keeps its last value.
        if (expectedLength <= 0) return;
        // Example: 512000 of 2048000 bytes gives 25, and more bytes than expected is capped at
        // 100. The product is computed in long, so large files do not overflow.
        int percent = (int) Math.min(100, bytesRead * 100 / expectedLength);
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
        }
    }
}
