/*
 * Glide request listener for an image on the share screen. A successful load is left to Glide. A
 * failed load deletes the given file and asks the activity to load the content's image again.
 */
package app.ui.listeners;

import com.bumptech.glide.load.engine.GlideException;
import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.ShareSelectionActivity;

import java.io.File;

import app.emoticon.MediaFiles;

public class ShareImageLoadListener implements com.bumptech.glide.request.RequestListener {
    public final ShareSelectionActivity activity;
    public final File file;
    public final Content content;

    public ShareImageLoadListener(ShareSelectionActivity activity, File file, Content content) {
        this.activity = activity;
        this.file = file;
        this.content = content;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide deliver the resource to the target as usual.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
        // The file is deleted first, and only then is the content's image loaded anew.
        MediaFiles.deleteRecursively(file);

        activity.loadContentImage(content);

        // Returning false lets Glide still run its own failure handling on the target.
        return false;
    }
}
