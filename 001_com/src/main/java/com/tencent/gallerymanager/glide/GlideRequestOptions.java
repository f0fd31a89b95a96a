package com.tencent.gallerymanager.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The {@link RequestOptions} type used by {@link GlideRequests}; every override returns this
 * type so calls can be chained.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

  @Override
  @CheckResult
  public GlideRequestOptions clone() {
    // The cast holds because clone keeps the runtime class of this object.
    return (GlideRequestOptions) super.clone();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions e(@NonNull Class<?> resourceClass) {
    // Each override in this class only narrows the return type. Every cast assumes the base method
    // returns this instance or a copy of it. A plain RequestOptions returned there would throw
    // ClassCastException.
    return (GlideRequestOptions) super.e(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions f(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideRequestOptions) super.f(diskCacheStrategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions g() {
    return (GlideRequestOptions) super.g();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions h(@NonNull DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.h(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions i(@NonNull Bitmap.CompressFormat format) {
    return (GlideRequestOptions) super.i(format);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions j(@DrawableRes int resourceId) {
    return (GlideRequestOptions) super.j(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions k() {
    return (GlideRequestOptions) super.k();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions l(@NonNull DecodeFormat decodeFormat) {
    return (GlideRequestOptions) super.l(decodeFormat);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions m(@IntRange(from = 0L) long value) {
    // value must be zero or more.
    return (GlideRequestOptions) super.m(value);
  }

  @Override
  @NonNull
  public GlideRequestOptions P() {
    // The base result is dropped and this is returned, so there is no cast and no copy. Unlike
    // most overrides, it carries no @CheckResult.
    super.P();
    return this;
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions Q() {
    return (GlideRequestOptions) super.Q();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions R() {
    return (GlideRequestOptions) super.R();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions S() {
    return (GlideRequestOptions) super.S();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions V(int value) {
    return (GlideRequestOptions) super.V(value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions W(int width, int height) {
    return (GlideRequestOptions) super.W(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions X(@DrawableRes int resourceId) {
    return (GlideRequestOptions) super.X(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions Y(@NonNull Priority priority) {
    return (GlideRequestOptions) super.Y(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> GlideRequestOptions d0(@NonNull Option<Y> option, @NonNull Y value) {
    return (GlideRequestOptions) super.d0(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions e0(@NonNull Key key) {
    return (GlideRequestOptions) super.e0(key);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions f0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // sizeMultiplier must lie between 0 and 1 inclusive.
    return (GlideRequestOptions) super.f0(sizeMultiplier);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions g0(boolean flag) {
    return (GlideRequestOptions) super.g0(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions h0(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.h0(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions l0(boolean flag) {
    return (GlideRequestOptions) super.l0(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions a(@NonNull BaseRequestOptions<?> options) {
    // Merges another options object into this type. GlideRequests relies on this to convert plain
    // RequestOptions.
    return (GlideRequestOptions) super.a(options);
  }

  @Override
  @NonNull
  public GlideRequestOptions b() {
    // Like P, this has no @CheckResult, but the cast still applies.
    return (GlideRequestOptions) super.b();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions c() {
    return (GlideRequestOptions) super.c();
  }
}
