/*
 * Glide target for the banner image: when the drawable is ready, it hands it, along with the ad
 * that requested it, to a BannerImageTask run on the owning card's activity UI thread.
 */
package com.tencent.gallerymanager.ui.main.more.card;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.business.advertisement.ads.MoreFragAd;

class BannerImageTarget extends CustomTarget<Drawable> {
    final MoreToolsCard owner;
    final MoreFragAd ad;

    BannerImageTarget(MoreToolsCard moreToolsCard, MoreFragAd moreFragAd) {
        owner = moreToolsCard;
        ad = moreFragAd;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // release() sets activity to null, so an image that finishes loading after the card is
        // released is dropped here and never shown.
        if (owner.activity != null) {
            owner.activity.runOnUiThread(new BannerImageTask(this, resource));
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }
}
