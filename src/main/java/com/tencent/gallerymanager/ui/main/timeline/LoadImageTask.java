/*
 * A Runnable that the card's handler runs to start a Glide load of the ad image. The result goes
 * to an ImageLoadTarget, which reads this task's callback, slot and model.
 */
package com.tencent.gallerymanager.ui.main.timeline;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.util.UiUtils;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdSlot;

class LoadImageTask implements Runnable {

    final TopAdCallback callback;
    final AdDisplayModel model;
    final AdSlot slot;

    LoadImageTask(TopAdCallback callback, AdDisplayModel model, AdSlot slot) {
        this.callback = callback;
        this.model = model;
        this.slot = slot;
    }

    @Override
    public void run() {
        // If the card's context is no longer alive, no load starts, so nothing ever reaches the
        // card.
        if (UiUtils.isContextAlive(callback.card.context)) {
            // Disk caching is AUTOMATIC. ImageLoadTarget gets this task so it can reach the card,
            // slot and model later.
            Glide.with(callback.card.context).asDrawable().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).load(model.imageUrl).into(new ImageLoadTarget(this));
        }
    }

}
