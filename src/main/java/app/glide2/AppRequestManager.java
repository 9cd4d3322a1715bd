/*
 * Glide RequestManager subclass whose requests are built as AppRequestBuilder. Its override of
 * as() is where builders are created, and Glide's inherited asBitmap, asDrawable, asFile and asGif
 * go through as(), so casting their results back to AppRequestBuilder holds. The load shortcuts
 * all start from asDrawable, and setRequestOptions turns any plain RequestOptions into
 * AppRequestOptions before handing it to super.
 */
package app.glide2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle,
                             RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    public AppRequestBuilder as(@NonNull Class cls) {
        return new AppRequestBuilder<>(glide, this, cls, context);
    }

    @Override
    @NonNull
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }

    /**
     * Shortcuts that start from asDrawable, so a resource id or string model yields a Drawable
     * request.
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadResId(@Nullable @DrawableRes Integer resourceId) {
        return asDrawable().load(resourceId);
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadPath(@Nullable String string) {
        return asDrawable().load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<File> asFile() {
        return (AppRequestBuilder) super.asFile();
    }

    /**
     * load(File) also starts from asDrawable, so a file loads as a Drawable.
     */
    @Override
    @NonNull
    public AppRequestBuilder<Drawable> load(@Nullable File file) {
        return this.asDrawable().load(file);
    }

    /**
     * Options that are not already AppRequestOptions are copied into a new empty instance through
     * applyOptions, so what super receives on this path is an AppRequestOptions; for example a
     * plain centre-crop RequestOptions arrives as an AppRequestOptions with the same crop.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions imageRequestOptions) {
        if(imageRequestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(imageRequestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyOptions(imageRequestOptions));
        }
    }

    @CheckResult
    public AppRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
        // Builds for com.bumptech.glide.load.resource.gif.GifDrawable and applies the shared RequestManager.s options.
        return (AppRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable>)
                super.asGif();
    }
}
