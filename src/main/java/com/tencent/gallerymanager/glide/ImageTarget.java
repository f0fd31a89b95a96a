/*
 * Pairs an image record with an optional Glide target of fixed size. SizeTarget reports the width
 * and height given to its constructor as soon as Glide asks, and it ignores the loaded bitmap, so
 * its only role is to drive a load at a set size.
 */
package com.tencent.gallerymanager.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.model.AbsImageInfo;

public class ImageTarget {
    public AbsImageInfo imageInfo;
    public SizeTarget sizeTarget;

    public ImageTarget(AbsImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public static class SizeTarget extends BaseTarget<Bitmap> {
        private int height;
        private int width;

        public SizeTarget(int width, int height) {
            this.height = height;
            this.width = width;
        }

        @Override
        public void getSize(@NonNull SizeReadyCallback callback) {
            // Answers at once with the constructor values, so the request does not wait for a
            // measured view.
            callback.onSizeReady(this.width, this.height);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        }

        @Override
        public void removeCallback(@NonNull SizeReadyCallback callback) {
        }
    }
}
