package app.ui.listeners;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;
import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.ShareSelectionActivity;

import java.io.File;

import app.emoticon.MediaFiles;

/**
 * Both callbacks return false. A failed load deletes the file before the content image is loaded
 * again.
 */
public class ShareImageLoadListener implements n3.e_2 {
    public final ShareSelectionActivity activity;
    public final File file;
    public final Content content;

    public ShareImageLoadListener(ShareSelectionActivity activity, File file, Content content) {
        this.activity = activity;
        this.file = file;
        this.content = content;
    }

    @Override
    public boolean a(Object resource, Object model, o3.j_2 target, v2.a_2 dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        return false;
    }

    @Override
    public boolean b(GlideException e, Object model, o3.j_2 target, boolean isFirstResource) {
        // Deleting first means the reload cannot pick up the same file.
        MediaFiles.deleteRecursively(file);

        activity.loadContentImage(content);

        return false;
    }
}
