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

import app.requests.h_2;
import app.requests.m_2;

import n3.f_2;

/**
 * Request manager whose builders are always AppRequestBuilder instances.
 */
public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, h_2 lifecycle,
                             m_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    public RequestBuilder h(@NonNull Class cls) {
        // Every builder is created here. The casts in i, j and k hold only while the superclass
        // builds them through h.
        return new AppRequestBuilder<>(b, this, cls, c);
    }

    @Override
    @NonNull
    public AppRequestBuilder<Bitmap> i() {
        return (AppRequestBuilder) super.i();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder j() {
        return (AppRequestBuilder) super.j();
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadResId(@Nullable @DrawableRes Integer resourceId) {
        return (AppRequestBuilder<Drawable>) j().O(resourceId);
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadPath(@Nullable String string) {
        return (AppRequestBuilder<Drawable>) j().Q(string);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder k() {
        return (AppRequestBuilder) super.k();
    }

    @Override
    @NonNull
    public RequestBuilder n(@Nullable File file) {
        // Files load through the Drawable builder from j.
        return this.j().R(file);
    }

    @Override
    public void q(@NonNull f_2 imageRequestOptions) {
        // Options that are not already AppRequestOptions are merged into a fresh AppRequestOptions
        // before being stored.
        if(imageRequestOptions instanceof AppRequestOptions) {
            super.q(imageRequestOptions);
        } else {
            super.q(new AppRequestOptions().applyOptions(imageRequestOptions));
        }
    }

    @CheckResult
    public AppRequestBuilder<i3.c_2> asGif() {
        // Builds for i3.c_2 and applies the shared RequestManager.s options.
        return (AppRequestBuilder<i3.c_2>)
                this.h(i3.c_2.class).E_2(RequestManager.s);
    }
}
