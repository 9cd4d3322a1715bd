package app.glide2;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;

import n3.f_2;

import v2.k_2;

/**
 * Options whose overrides cast each result back to AppRequestOptions, so a chain started here
 * keeps this type. The cast throws ClassCastException if the superclass ever returns a different
 * type.
 */
public final class AppRequestOptions extends f_2 {
    @Override
    @CheckResult
    public n3.a_2 a(@NonNull n3.a_2 other) {
        return (AppRequestOptions) super.a(other);
    }
    @Override
    @CheckResult
    public n3.a_2 b() {
        return (AppRequestOptions) super.b();
    }
    @Override
    @CheckResult
    public n3.a_2 c() {
        return (AppRequestOptions) super.c();
    }
    @Override
    public Object clone() {
        // Object clone delegates to d_5, so both ways of copying give the same result.
        return (AppRequestOptions) super.d_5();
    }
    @Override
    @CheckResult
    public n3.a_2 d_5() {
        return (AppRequestOptions) super.d_5();
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 e(@NonNull Class cls) {
        return (AppRequestOptions) super.e(cls);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 f(@NonNull x2.k_2 diskCacheStrategy) {
        return (AppRequestOptions) super.f(diskCacheStrategy);
    }
    @Override
    @CheckResult
    public n3.a_2 g(@NonNull e3.k_2 strategy) {
        return (AppRequestOptions) super.g(strategy);
    }
    @Override
    @CheckResult
    public n3.a_2 h(@DrawableRes int placeholderId) {
        return (AppRequestOptions) super.h(placeholderId);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 k() {
        // Sets A on this instance and returns it without calling the superclass.
        A = true;
        return this;
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 l() {
        return (AppRequestOptions) super.l();
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 m() {
        return (AppRequestOptions) super.m();
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 n() {
        return (AppRequestOptions) super.n();
    }
    @Override
    @CheckResult
    public n3.a_2 p(int width, int height) {
        return (AppRequestOptions) super.p(width, height);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 q(int resourceId) {
        return (AppRequestOptions) super.q(resourceId);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 r(@NonNull Priority priority) {
        return (AppRequestOptions) super.r(priority);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 t(@NonNull v2.f_2 option, @NonNull Object value) {
        return (AppRequestOptions) super.t(option, value);
    }
    @Override
    @CheckResult
    public n3.a_2 u(@NonNull v2.e_2 signature) {
        return (AppRequestOptions) super.u(signature);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 v(float sizeMultiplier) {
        return (AppRequestOptions) super.v(sizeMultiplier);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 w(boolean skipMemoryCache) {
        return (AppRequestOptions) super.w(skipMemoryCache);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 A(@NonNull k_2 transformation) {
        // Goes through B with true rather than through super.A.
        return (AppRequestOptions) B(transformation, true);
    }
    @Override
    @NonNull
    @CheckResult
    public n3.a_2 C(boolean isTransformationRequired) {
        return (AppRequestOptions) super.C(isTransformationRequired);
    }

    /**
     * Merges the given options into this instance. AppRequestManager.q uses it to convert plain
     * options into this type.
     */
    public AppRequestOptions applyOptions(n3.a_2<?> transitionOptions) {
        return (AppRequestOptions) super.a(transitionOptions);
    }

    /** Options with nothing set: each request keeps Glide's defaults. */
    @CheckResult
    public static AppRequestOptions defaultOptions() {
        return new AppRequestOptions();
    }

    @CheckResult
    public static AppRequestOptions create() {
        return new AppRequestOptions();
    }
}
