package com.tencent.gallerymanager.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the up/down masks of the tag panel in step with its scrolling.
 */
class TagSearchScrollListener extends RecyclerView.OnScrollListener {
    private final BackupPhotoActivity activity;

    TagSearchScrollListener(BackupPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        activity.updateTagUpDownMasks();
    }
}
