package com.tencent.gallerymanager.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * A {@link RequestManager} that hands out {@link GlideRequestBuilder} instances and applies
 * options as {@link GlideRequestOptions}.
 */
// Public API.
@SuppressWarnings({"unused", "deprecation"})
public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void B(@NonNull RequestOptions toSet) {
        // Options are stored as GlideRequestOptions so the casting overrides in that class keep
        // working. Any other RequestOptions is first merged into a new GlideRequestOptions, and
        // that copy is stored instead.
        if (toSet instanceof GlideRequestOptions) {
            super.B(toSet);
        } else {
            super.B(new GlideRequestOptions().a(toSet));
        }
    }

    @NonNull
    @Override
    public synchronized GlideRequests A(@NonNull RequestOptions toAdd) {
        // synchronized matches the base method. The cast assumes the base method returns this
        // manager.
        return (GlideRequests) super.A(toAdd);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> d(
            @NonNull Class<ResourceType> resourceClass) {
        // This is the one place these builders are created. The casts in the methods below hold
        // only while the base methods obtain their builders through d.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Bitmap> f() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> k() {
        return (GlideRequestBuilder<Drawable>) super.k();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<File> n(@Nullable Object model) {
        return (GlideRequestBuilder<File>) super.n(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<File> o() {
        return (GlideRequestBuilder<File>) super.o();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> s(@Nullable Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.s(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> t(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.t(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> u(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.u(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> v(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.v(string);
    }
}
