package com.tencent.gallerymanager.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.ui.main.selectphoto.holder.PhotoThumbHolder;

/**
 * CleanUselessPhotoActivity's recycled photo rows (type 1) drop their Glide request, freeing the
 * image; skipped once the screen is gone, as Glide refuses a destroyed activity.
 */
class CleanPhotoRecyclerListener implements RecyclerView.RecyclerListener {
    private final CleanUselessPhotoActivity activity;

    CleanPhotoRecyclerListener(CleanUselessPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == 1 && activity.isActivityAlive()) {
            Glide.with(activity).clear(((PhotoThumbHolder) holder).thumbIv);
        }
    }
}
