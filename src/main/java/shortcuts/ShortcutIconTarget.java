package shortcuts;

import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alravio.withu.application.WITHU;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives the partner's photo for the chat shortcut: the photo becomes the shortcut icon and the
 * shortcuts are published. When the photo can't be loaded they are published with the default
 * icon.
 */
public class ShortcutIconTarget extends SimpleTarget<Bitmap> {
    private final WITHU app;
    private final ShortcutManager manager;

    public ShortcutIconTarget(WITHU app, ShortcutManager manager) {
        this.app = app;
        this.manager = manager;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        app.shortcutIcon = Icon.createWithBitmap(resource);
        app.publishShortcuts(manager);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        app.publishShortcuts(manager);
    }
}
