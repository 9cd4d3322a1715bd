/*
 * Narrows Glide's RequestOptions so each option method returns AppRequestOptions, letting a chain
 * such as create().centerCrop().override(100, 100) keep this type to the end. Each override
 * forwards to the same method on super and casts; the cast holds because those methods return this
 * instance or, once auto-cloning is on, a clone, and cloning keeps the class. The class is final
 * and adds no fields of its own. AppRequestManager uses applyOptions to wrap plain RequestOptions
 * in this type.
 */
package app.glide2;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.Transformation;

public final class AppRequestOptions extends RequestOptions {
    /**
     * Merges another option set into this one: values set in other replace the matching values
     * here, and values other leaves unset stay as they are.
     */
    @Override
    @CheckResult
    public AppRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> other) {
        return (AppRequestOptions) super.apply(other);
    }
    /**
     * Locks the options and turns on auto-cloning, so later modifier calls return a changed copy
     * instead of altering this shared instance.
     */
    @Override
    @CheckResult
    public AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }
    @Override
    @CheckResult
    public AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }
    /**
     * Returns a clone, typed as BaseRequestOptions.
     */
    @CheckResult
    public com.bumptech.glide.request.BaseRequestOptions d_5() {
        return (AppRequestOptions) super.clone();
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions decode(@NonNull Class<?> cls) {
        return (AppRequestOptions) super.decode(cls);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }
    @Override
    @CheckResult
    public AppRequestOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }
    @Override
    @CheckResult
    public AppRequestOptions error(@DrawableRes int placeholderId) {
        return (AppRequestOptions) super.error(placeholderId);
    }
    /**
     * After lock alone, any further modifier call throws IllegalStateException; clone first to get
     * an editable copy.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions lock() {
        return (AppRequestOptions) super.lock();
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }
    /**
     * Pixel size that replaces the target's measured size, for example override(200, 100) asks for
     * a 200 by 100 result.
     */
    @Override
    @CheckResult
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions set(@NonNull com.bumptech.glide.load.Option option, @NonNull Object value) {
        return (AppRequestOptions) super.set(option, value);
    }
    @Override
    @CheckResult
    public AppRequestOptions signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (AppRequestOptions) super.signature(signature);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions transform(@NonNull Transformation transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestOptions) super.useAnimationPool(isTransformationRequired);
    }

    /**
     * Alias of apply; AppRequestManager.setRequestOptions uses it to copy a plain RequestOptions
     * into a fresh instance.
     */
    public AppRequestOptions applyOptions(com.bumptech.glide.request.BaseRequestOptions<?> transitionOptions) {
        return (AppRequestOptions) super.apply(transitionOptions);
    }

    /** Options with nothing set: each request keeps Glide's defaults. */
    @CheckResult
    public static AppRequestOptions defaultOptions() {
        return new AppRequestOptions();
    }

    /**
     * Same result as defaultOptions: a new instance with nothing set.
     */
    @CheckResult
    public static AppRequestOptions create() {
        return new AppRequestOptions();
    }
}
