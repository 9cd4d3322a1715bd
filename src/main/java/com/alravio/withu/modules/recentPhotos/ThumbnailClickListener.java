/*
 * On a thumbnail tap, copies the image into a temporary file only to check its size. If the size
 * passes, it sends the original URI through the chat activity, then deletes the copy. Media type 7
 * with a ".gif" name and media type 1 each use their own temp file, and other types send nothing.
 * Any exception inside the try shows a file-not-found toast.
 */
package com.alravio.withu.modules.recentPhotos;

import app.adapters.AppUtils;

import android.net.Uri;
import android.view.View;

import com.alravio.withu.R;
import com.alravio.withu.ui.activities.ChatActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import app.emoticon.MediaFiles;

public class ThumbnailClickListener implements View.OnClickListener {

    public final RecentPhotoViewRail.RecentPhotoAdapter adapter;
    public final Uri uri;

    public ThumbnailClickListener(RecentPhotoViewRail.RecentPhotoAdapter adapter, Uri uri) {
        this.adapter = adapter;
        this.uri = uri;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, the tap does nothing.
        if (adapter.listener != null) {
            // The cast sits outside the try, so a listener of any other type throws instead of
            // showing the toast.
            ChatActivity.ChatPhotoListener listener = (ChatActivity.ChatPhotoListener) adapter.listener;
            Uri imgUri = uri;
            try {
                final ArrayList<Uri> uriList = new ArrayList<>();
                String fileName = MediaFiles.getDisplayName(imgUri);
                // If no usable display name is found, nothing is opened or sent.
                if (MediaFiles.isValidString(fileName)) {
                    // try-with-resources closes the stream after the copy, whichever branch runs.
                    try (InputStream inputStream = listener.chatActivity.getContentResolver().openInputStream(imgUri)) {
                    if (MediaFiles.getMediaTypeFromUri(imgUri) == 7 && fileName.endsWith(".gif")) {
                        File newFile = MediaFiles.newGifSentFile();
                        if (newFile != null) {
                            MediaFiles.copyStreamToFile(inputStream, newFile);
                            if (newFile.exists()) {
                                // The size is judged on the local copy, but the original URI is
                                // what gets sent.
                                if (MediaFiles.checkFileSizeLimit(listener.chatActivity.hostActivity,
                                        newFile.getAbsolutePath(), 1)) {
                                    uriList.add(imgUri);
                                    listener.chatActivity.sendImageUris(uriList);
                                }
                                // The temporary copy is deleted whether or not the size check
                                // passed.
                                MediaFiles.deleteRecursively(newFile);
                            }
                        }
                    } else if (MediaFiles.getMediaTypeFromUri(imgUri) == 1) {
                        File newFile = MediaFiles.newImageSentFile();
                        if (newFile != null) {
                            MediaFiles.copyStreamToFile(inputStream, newFile);
                            if (newFile.exists()) {
                                if (MediaFiles.checkFileSizeLimit(listener.chatActivity.hostActivity,
                                        newFile.getAbsolutePath(), 1)) {
                                    uriList.add(imgUri);
                                    listener.chatActivity.sendImageUris(uriList);
                                }
                                MediaFiles.deleteRecursively(newFile);
                            }
                        }
                    }
                    }
                }
            } catch (Exception ex) {
                // Covers failures to open, copy or send alike, all reported as file not found.
                AppUtils.showToast(listener.chatActivity, R.string.file_not_found, listener.chatActivity
                        .hostActivity, 0);
            }
        }
    }
}
