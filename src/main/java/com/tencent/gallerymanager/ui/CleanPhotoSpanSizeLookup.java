package com.tencent.gallerymanager.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

/**
 * CleanUselessPhotoActivity's grid: section headers (type 0) and the footer (type 2) take the whole
 * row, photos one column. Positions outside the list, or before the adapter exists, take one.
 */
class CleanPhotoSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final CleanUselessPhotoActivity activity;

    CleanPhotoSpanSizeLookup(CleanUselessPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        if (activity.adapter == null || position < 0 || position >= activity.adapter.getItemCount()) {
            return 1;
        }
        int type = activity.adapter.getItemViewType(position);
        if (type == 0 || type == 2) {
            return ThumbLayoutConfig.getInstance(activity).getColumnCount();
        }
        return 1;
    }
}
