package com.tencent.gallerymanager.ui;

import android.view.View;

import com.tencent.gallerymanager.callback.PhotoListener;
import com.tencent.gallerymanager.model.ImageInfo;

/**
 * Photo clicks of {@link ChangePhotoOfAlbumActivity}: a photo selected or cleared updates the flag
 * of its month's header.
 */
class ChangePhotoSelectionListener implements PhotoListener {
    private final ChangePhotoOfAlbumActivity activity;

    ChangePhotoSelectionListener(ChangePhotoOfAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(ImageInfo item, View view, int position) {
    }

    @Override
    public void onItemLongClick(ImageInfo item, View view, int position) {
    }

    @Override
    public void onItemSelectedChange(ImageInfo item, View view, int position) {
    }

    @Override
    public void onItemSelectedAround(ImageInfo item, View view, int position) {
        activity.toggleGroupSelection(position);
    }

    @Override
    public void onItemEditModeChange(int currentMode, View view, int position) {
    }
}
