package com.tencent.gallerymanager.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the left/right masks of the chosen-tag row in step with its scrolling.
 */
class ChosenTagScrollListener extends RecyclerView.OnScrollListener {
    private final BackupPhotoActivity activity;

    ChosenTagScrollListener(BackupPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        activity.updateChosenTagMasks();
    }
}
