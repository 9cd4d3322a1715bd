/*
 * Shows recent device images as a horizontal thumbnail rail and serves as its own loader
 * callbacks. ThumbnailCursorLoader supplies a cursor. Each finished load installs a new
 * RecentPhotoAdapter built over that cursor with the current listener. The adapter loads each
 * row's image by content URI into a thumbnail and attaches a ThumbnailClickListener. The listener
 * is held by both the rail and the adapter, and setListener keeps the two in step.
 */
package com.alravio.withu.modules.recentPhotos;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;

import helpers.IdGenerator;

import gallery.CursorRecyclerAdapter;
import gallery.ThumbnailCursorLoader;

import com.bumptech.glide.signature.MediaStoreSignature;

import app.layout.ViewInflater;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RecentPhotoViewRail extends FrameLayout implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    public final RecyclerView photoList;
    public RecentPhotoListener listener;

    public RecentPhotoViewRail(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Inflates the layout into this FrameLayout, which must happen before photo_list can be
        // found.
        inflate(context, R.layout.recent_photo_view, this);

        photoList = findViewById(R.id.photo_list);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        photoList.setLayoutManager(layoutManager);
        photoList.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ThumbnailCursorLoader(getContext());
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, Object cursor) {
        // Every finished load replaces the adapter, so a listener set before loading is handed to
        // the new adapter here.
        photoList.setAdapter(new RecentPhotoAdapter(getContext(), (Cursor) cursor,
                ThumbnailCursorLoader.baseUri, listener));
    }

    /**
     * Drops the cursor by swapping in null. This expects onLoadFinished to have set a
     * CursorRecyclerAdapter first.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {
        ((CursorRecyclerAdapter) photoList.getAdapter()).changeCursor(null);
    }

    public void setListener(RecentPhotoListener listener) {
        this.listener = listener;
        // Before the first load there is no adapter, so the listener is only stored on the rail
        // and passed on later in onLoadFinished.
        if (photoList.getAdapter() != null) {
            ((RecentPhotoAdapter) photoList.getAdapter()).listener = listener;
        }
    }

    public static class RecentPhotoAdapter extends CursorRecyclerAdapter {

        public RecentPhotoListener listener;
        public final Uri baseUri;

        public RecentPhotoAdapter(Context context, Cursor c, Uri baseUri, RecentPhotoListener listener) {
            super(context, c);
            this.baseUri = baseUri;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = ViewInflater.inflate(parent, R.layout.recent_photo_view_item,
                    parent, false);
            return new ThumbnailViewHolder(view);
        }

        /**
         * The old image is cleared first, so a recycled holder does not show the previous photo
         * while the new one loads.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
            ((ThumbnailViewHolder) holder).thumbnail.setImageDrawable(null);
            // Columns are looked up by name; getColumnIndexOrThrow throws if the loader's
            // projection lacks any of them.
            final long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            long dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
            long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
            int orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
            // The row's content URI is the base URI with the image id appended, e.g. id 42 gives
            // baseUri/42.
            final Uri uri = Uri.withAppendedPath(baseUri, Long.toString(id));
            // The cache key includes MIME type, modification date and orientation, so a cached
            // thumbnail is reloaded when the file is edited or rotated.
            final MediaStoreSignature signature = new MediaStoreSignature(mimeType, dateModified,
                    orientation);
            ((app.glide2.AppRequestBuilder) IdGenerator.with(context.getApplicationContext())
                    .asDrawable()
                    .load(uri))
                    .signature(signature)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(((ThumbnailViewHolder) holder).thumbnail);

            ((ThumbnailViewHolder) holder).thumbnail.setOnClickListener(new ThumbnailClickListener(this, uri));
        }

        public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;

            public ThumbnailViewHolder(View itemView) {
                super(itemView);

                this.thumbnail = itemView.findViewById(R.id.thumbnail);
            }
        }
    }

    /**
     * Has no members; ThumbnailClickListener casts it to ChatActivity.ChatPhotoListener to reach
     * the chat screen.
     */
    public interface RecentPhotoListener {
    }
}
