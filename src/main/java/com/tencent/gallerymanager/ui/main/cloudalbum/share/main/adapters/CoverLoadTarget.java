/*
 * Glide target that receives the loaded cover Drawable and places it in the cover ImageView of the
 * holder it was built with. The resource must be non-null, or the Intrinsics check throws before
 * anything is shown.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import kotlin.jvm.internal.Intrinsics;

public final class CoverLoadTarget
extends SimpleTarget<Drawable> {
    final ShareListAlbumAdapter.ShareListAlbumHolder holder;

    CoverLoadTarget(ShareListAlbumAdapter.ShareListAlbumHolder shareListAlbumHolder) {
        this.holder = shareListAlbumHolder;
    }

    @Override
    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
        Intrinsics.checkNotNullParameter(drawable, "resource");
        this.holder.getCoverView().setImageDrawable(drawable);
    }
}
