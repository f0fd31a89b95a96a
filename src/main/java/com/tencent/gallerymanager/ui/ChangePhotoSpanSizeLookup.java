package com.tencent.gallerymanager.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

/**
 * Grid spans of {@link ChangePhotoOfAlbumActivity}: a month header (view type 0) takes the whole
 * row, a photo one cell.
 */
class ChangePhotoSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final ChangePhotoOfAlbumActivity activity;

    ChangePhotoSpanSizeLookup(ChangePhotoOfAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        if (activity.adapter.getItemViewType(position) == 0) {
            return ThumbLayoutConfig.getInstance(activity).getSpanCount();
        }
        return 1;
    }
}
