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

import v2.f_2;
import v2.k_2;

/**
 * Request builder that narrows each option and load call back to AppRequestBuilder, so a chain
 * keeps the typed builder. AppRequestManager.h creates every instance.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder {

    public AppRequestBuilder(Glide glide, RequestManager requestManager,
                            Class transcodeClass, Context context) {

        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    public n3.a_2 a(@NonNull n3.a_2 other) {
        // Merges options through E_2, the builder's own apply path, rather than super.a.
        // applyRequestOptions does the same.
        return (AppRequestBuilder) super.E_2(other);
    }
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> applyRequestOptions(@NonNull n3.a_2<?> requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.E_2(requestOptions);
    }

    @Override
    @CheckResult
    public n3.a_2 d_5() {
        // Returns the typed clone, so d_5 and clone give the same copy.
        return clone();
    }

    @Override
    @NonNull
    @CheckResult
    public n3.a_2 e(@NonNull Class cls) {
        return (AppRequestBuilder<TranscodeType>) super.e(cls);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 f(@NonNull x2.k_2 diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(diskCacheStrategy);
    }
    @Override
    @CheckResult
    public n3.a_2 g(@NonNull e3.k_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.g(strategy);
    }
    @Override
    @CheckResult
    public n3.a_2 h(@DrawableRes int placeholderId) {
        return (AppRequestBuilder<TranscodeType>) super.h(placeholderId);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 k() {
        // Sets A on this builder and returns it directly, without calling the superclass.
        A = true;
        return this;
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 l() {
        return (AppRequestBuilder<TranscodeType>) super.l();
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 m() {
        return (AppRequestBuilder<TranscodeType>) super.m();
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 n() {
        return (AppRequestBuilder<TranscodeType>) super.n();
    }
    @Override
    @CheckResult
    public n3.a_2 p(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.p(width, height);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 q(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.q(resourceId);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 r(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.r(priority);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 t(@NonNull f_2 option, @NonNull Object value) {
        return (AppRequestBuilder<TranscodeType>) super.t(option, value);
    }
    @Override
    @CheckResult
    public n3.a_2 u(@NonNull v2.e_2 signature) {
        return (AppRequestBuilder<TranscodeType>) super.u(signature);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 v(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.v(sizeMultiplier);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 w(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.w(skipMemoryCache);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 A(@NonNull k_2 transformation) {
        // Goes through B with true rather than through super.A.
        return (AppRequestBuilder<TranscodeType>) B(transformation, true);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 C(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.C(isTransformationRequired);
    }

    @NonNull
    public AppRequestBuilder<TranscodeType> L(@Nullable n3.e_2<TranscodeType>
                                                             requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.L(requestListener);
    }
    /**
     * Same as f under a readable name.
     */
    @NonNull
    public AppRequestBuilder<TranscodeType> applyDiskCacheStrategy(@NonNull x2.k_2 diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(diskCacheStrategy);
    }

    @Override
    @NonNull
    public RequestBuilder D(@Nullable n3.e_2 listener) {
        return (AppRequestBuilder<TranscodeType>) super.D(listener);
    }

    @Override
    @NonNull
    public RequestBuilder T(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.T(sizeMultiplier);
    }

    @Override
    @NonNull
    public RequestBuilder E_2(@NonNull n3.a_2 options) {
        return (AppRequestBuilder<TranscodeType>) super.E_2(options);
    }
    @Override
    @NonNull
    public RequestBuilder M(@Nullable Uri model) {
        // Every model type except a resource id goes through R, including Uri, File, Object and
        // String. loadModel and loadString do the same.
        return (AppRequestBuilder<TranscodeType>) R(model);
    }

    @Override
    @NonNull
    public RequestBuilder O(@Nullable @DrawableRes Integer model) {
        // Resource ids go to super.O instead of R.
        return (AppRequestBuilder<TranscodeType>) super.O(model);
    }

    public AppRequestBuilder<TranscodeType> loadModel(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) R(model);
    }

    public AppRequestBuilder<TranscodeType> loadString(@Nullable String model) {
        return (AppRequestBuilder<TranscodeType>) R(model);
    }

    /**
     * overrideSize, withSignature and withSkipMemoryCache are readable aliases for p, u and w.
     */
    public AppRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.p(width, height);
    }

    public AppRequestBuilder<TranscodeType> withSignature(@NonNull v2.e_2 signature) {
        return (AppRequestBuilder<TranscodeType>) super.u(signature);
    }

    public AppRequestBuilder<TranscodeType> withSkipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.w(skipMemoryCache);
    }

    @Override
    @NonNull
    public RequestBuilder N(@Nullable File model) {
        return (AppRequestBuilder<TranscodeType>) R(model);
    }

    @Override
    public RequestBuilder P(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) R(model);
    }
    @Override
    public RequestBuilder Q(@Nullable String model) {
        return (AppRequestBuilder<TranscodeType>) R(model);
    }

}
