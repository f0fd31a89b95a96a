package com.tencent.gallerymanager.ui;

import android.view.View;

import com.tencent.gallerymanager.callback.PhotoListener;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.classification.ClassifyDetailCommonActivity;

/**
 * FolderListActivity's listener on its folder rows: a tap opens the folder's photos, a long press
 * switches edit mode, a change of the selection updates the header's count.
 */
class FolderSelectionListener implements PhotoListener {
    private final FolderListActivity activity;

    FolderSelectionListener(FolderListActivity activity) {
        this.activity = activity;
    }

    /** Opens the folder as the built folder screen does (ClassifyDetailCommonActivity, type 1, id -10003). */
    @Override
    public void onItemClick(ImageInfo item, View view, int position) {
        FolderInfo info = activity.adapter.getFolder(position);
        if (info != null) {
            ClassifyDetailCommonActivity.start(activity, 1, -10003, info.name, info);
        }
    }

    @Override
    public void onItemLongClick(ImageInfo item, View view, int position) {
        activity.setEditMode(!activity.editMode);
    }

    @Override
    public void onItemSelectedChange(ImageInfo item, View view, int position) {
        activity.refreshHeader();
    }

    @Override
    public void onItemSelectedAround(ImageInfo item, View view, int position) {
        activity.refreshHeader();
    }

    @Override
    public void onItemEditModeChange(int currentMode, View view, int position) {
        activity.refreshHeader();
    }
}
