package com.tencent.gallerymanager.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

/**
 * Grid spans of {@link AddPhotoToCloudDayActivity}: a month header (view type 0) takes the whole
 * row, a photo one cell.
 */
class AddPhotoSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final AddPhotoToCloudDayActivity activity;

    AddPhotoSpanSizeLookup(AddPhotoToCloudDayActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        if (activity.photoAdapter.getItemViewType(position) == 0) {
            return ThumbLayoutConfig.getInstance(activity).getSpanCount();
        }
        return 1;
    }
}
