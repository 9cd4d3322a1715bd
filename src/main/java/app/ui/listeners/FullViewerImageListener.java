/*
 * Glide request listener for the full-screen viewer's image load. If loading the given file fails,
 * the file is deleted and the activity is asked to load the image again from the Content. Both
 * callbacks return false, so Glide still passes the failure or the resource to the target in its
 * usual way.
 */
package app.ui.listeners;

import app.emoticon.MediaFiles;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.FullViewerActivity;

import java.io.File;

public class FullViewerImageListener implements RequestListener {
    public final FullViewerActivity activity;
    public final File file;
    public final Content content;

    public FullViewerImageListener(FullViewerActivity activity, File file, Content content) {
        this.activity = activity;
        this.file = file;
        this.content = content;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        MediaFiles.deleteRecursively(file);
        activity.loadContentImage(content);
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
