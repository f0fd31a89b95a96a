/*
 * Links the video player's controller callbacks to the ad card. Every play-state change makes the
 * holder redraw its overlays from the ad model, section and image loader captured at construction,
 * while play-mode changes are ignored.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;

import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageSection;
import com.tencent.qqpim.discovery.AdDisplayModel;

class PlayStateController extends StoryMoneyADCardHolder.NiceVideoPlayerControllerImpl {

    final AdDisplayModel adModel;
    final ImageSection section;
    final GlideImageLoader<ImageSection> imageLoader;
    final StoryMoneyADCardHolder holder;

    PlayStateController(StoryMoneyADCardHolder holder,Context context, AdDisplayModel adModel, ImageSection section, GlideImageLoader<ImageSection> imageLoader) {
        super(context);
        this.holder = holder;
        this.adModel = adModel;
        this.section = section;
        this.imageLoader = imageLoader;
    }

    @Override
    protected void onPlayModeChanged(int playMode) {

    }

    /**
     * The state value itself is not forwarded; bindPlayState asks the player for its current
     * state.
     */
    @Override
    protected void onPlayStateChanged(int playState) {
        String tag = StoryMoneyADCardHolder.TAG;
        String message = "onPlayStateChanged playState = " + playState;

        holder.bindPlayState(adModel, section, imageLoader);

    }
}
