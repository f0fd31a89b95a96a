package com.tencent.gallerymanager.ui;

import com.tencent.gallerymanager.ui.view.TagSearchView;

/**
 * Recomputes the up/down masks of the tag panel once it has opened or closed.
 */
class TagSearchAnimListener extends TagSearchView.AnimationCallback {
    private final BackupPhotoActivity activity;

    TagSearchAnimListener(BackupPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowStart() {
    }

    @Override
    public void onShowEnd() {
        activity.updateTagUpDownMasks();
    }

    @Override
    public void onHideStart() {
    }

    @Override
    public void onHideEnd() {
        activity.updateTagUpDownMasks();
    }
}
