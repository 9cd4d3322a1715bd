/*
 * Narrows Glide's RequestBuilder so chained option and load calls return AppRequestBuilder instead
 * of the base type. Each override calls the same method on super and casts the result; the cast
 * holds because Glide's builder methods return either this builder or a clone of it, and cloning
 * keeps the runtime class. AppRequestManager.as creates these builders, which is how its asBitmap,
 * asDrawable, asFile and asGif chains reach this class. Beside the overrides, several methods are
 * aliases that forward to a super method under another name and return the same narrowed type.
 */
package app.glide2;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder {

    /**
     * Arguments go straight to Glide's constructor; transcodeClass fixes the resource type the
     * request produces, for example Bitmap.class when reached through asBitmap.
     */
    public AppRequestBuilder(Glide glide, RequestManager requestManager,
                            Class transcodeClass, Context context) {

        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * super.clone copies the builder as an object of the same class, so the cast to
     * AppRequestBuilder holds.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Forwards to super.apply but returns the result typed only as BaseRequestOptions, so a caller
     * has to cast it before chaining further builder methods.
     */
    @CheckResult
    public com.bumptech.glide.request.BaseRequestOptions a(@NonNull com.bumptech.glide.request.BaseRequestOptions other) {
        return (AppRequestBuilder) super.apply(other);
    }
    /**
     * Same call as apply, kept under another name with the AppRequestBuilder return type.
     */
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> applyRequestOptions(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Returns clone(), typed as BaseRequestOptions.
     */
    @CheckResult
    public com.bumptech.glide.request.BaseRequestOptions d_5() {
        return clone();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> decode(@NonNull Class cls) {
        return (AppRequestBuilder<TranscodeType>) super.decode(cls);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> error(@DrawableRes int placeholderId) {
        return (AppRequestBuilder<TranscodeType>) super.error(placeholderId);
    }
    /**
     * After lock, Glide rejects further option changes on this builder with IllegalStateException
     * unless auto-cloning is on; clone first to get an editable copy.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> lock() {
        return (AppRequestBuilder<TranscodeType>) super.lock();
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }
    /**
     * Width and height are in pixels and replace the target's measured size, for example
     * override(200, 100) asks for a 200 by 100 result.
     */
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> set(@NonNull Option option, @NonNull Object value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (AppRequestBuilder<TranscodeType>) super.signature(signature);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> transform(@NonNull Transformation transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(isTransformationRequired);
    }

    /**
     * listener clears any listeners already on the builder and sets this one, while addListener
     * below appends to the existing ones.
     */
    @NonNull
    public AppRequestBuilder<TranscodeType> listener(@Nullable com.bumptech.glide.request.RequestListener
                                                             requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
    }
    /**
     * Alias of diskCacheStrategy.
     */
    @NonNull
    public AppRequestBuilder<TranscodeType> applyDiskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> addListener(@Nullable com.bumptech.glide.request.RequestListener listener) {
        return (AppRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    /**
     * Requests a thumbnail at this fraction of the main request's size, for example 0.1f for one
     * tenth, loaded alongside the full image.
     */
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable Uri model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable @DrawableRes Integer model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * loadModel and loadString are aliases that pass the model to super.load; the model's runtime
     * type then picks which Glide loader handles it.
     */
    public AppRequestBuilder<TranscodeType> loadModel(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    public AppRequestBuilder<TranscodeType> loadString(@Nullable String model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * overrideSize, withSignature and withSkipMemoryCache are aliases of override, signature and
     * skipMemoryCache with the same narrowed return type.
     */
    public AppRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    public AppRequestBuilder<TranscodeType> withSignature(@NonNull com.bumptech.glide.load.Key signature) {
        return (AppRequestBuilder<TranscodeType>) super.signature(signature);
    }

    public AppRequestBuilder<TranscodeType> withSkipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable File model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Each load overload only sets the model and returns this builder typed as AppRequestBuilder,
     * so options can still be chained after it.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable String model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

}
