package com.tencent.gallerymanager.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * A generic class that can handle setting options and starting loads for generic resource types.
 *
 * @param <TranscodeType> The type of resource that will be delivered to the
 *     target for the load.
 */
// Public API.
@SuppressWarnings({"unused", "deprecation"})
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    // Package-private, so builders come from GlideRequests.d, which passes its own Glide, manager
    // and context.
    GlideRequestBuilder(
            @NonNull Glide glide,
            @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> m0(
            @Nullable RequestListener<TranscodeType> requestListener) {
        // Every override here narrows the return type so calls can be chained. Each cast assumes
        // the base method hands back this builder or a copy of it. Any other RequestBuilder would
        // fail with ClassCastException.
        return (GlideRequestBuilder<TranscodeType>) super.m0(requestListener);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> a(@NonNull BaseRequestOptions<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    @NonNull
    @CheckResult
    @SuppressWarnings({"unchecked"})
    public GlideRequestBuilder<TranscodeType> clone() {
        // clone keeps the runtime class, so this cast holds.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }


    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> e(@NonNull Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.e(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> f(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.f(diskCacheStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> h(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.h(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> j(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.j(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> z0(
            @Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.z0(requestListener);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> A0(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.A0(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> B0(@Nullable Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.B0(uri);
    }


    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> C0(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // A null id is allowed, and the id may name either a drawable or a raw resource.
        return (GlideRequestBuilder<TranscodeType>) super.C0(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> D0(@Nullable Object model) {
        // Any model type is accepted, including the ModelKey and ImageLoadKey types registered in
        // GlideConfiguration.
        return (GlideRequestBuilder<TranscodeType>) super.D0(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> E0(@Nullable String string) {
        // A bare String is not a ModelKey, so UriModelLoader and its path parsing are not used for
        // it.
        return (GlideRequestBuilder<TranscodeType>) super.E0(string);
    }


    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> Q() {
        return (GlideRequestBuilder<TranscodeType>) super.Q();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> R() {
        return (GlideRequestBuilder<TranscodeType>) super.R();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> S() {
        return (GlideRequestBuilder<TranscodeType>) super.S();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> V(int value) {
        return (GlideRequestBuilder<TranscodeType>) super.V(value);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> W(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.W(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> X(@DrawableRes int DrawableRes) {
        return (GlideRequestBuilder<TranscodeType>) super.X(DrawableRes);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> Y(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.Y(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> GlideRequestBuilder<TranscodeType> d0(@NonNull Option<Y> option,
                                                                 @NonNull Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.d0(option, value);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> e0(@NonNull Key key) {
        return (GlideRequestBuilder<TranscodeType>) super.e0(key);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> f0(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        // The annotation limits sizeMultiplier to the range 0 to 1.
        return (GlideRequestBuilder<TranscodeType>) super.f0(sizeMultiplier);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> g0(boolean useUnlimitedSourceGeneratorsPool) {
        return (GlideRequestBuilder<TranscodeType>) super.g0(useUnlimitedSourceGeneratorsPool);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> L0(
            @Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        // Any RequestBuilder of the same transcode type is accepted, not only a
        // GlideRequestBuilder. null is allowed.
        return (GlideRequestBuilder<TranscodeType>) super.L0(thumbnailRequest);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> h0(
            @NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.h0(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> M0(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Transition options written for any supertype of TranscodeType are accepted.
        return (GlideRequestBuilder<TranscodeType>) super.M0(transitionOptions);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> l0(boolean useUnlimitedSourceGeneratorsPool) {
        return (GlideRequestBuilder<TranscodeType>) super.l0(useUnlimitedSourceGeneratorsPool);
    }
}
