package com.tencent.gallerymanager.ui;

import com.tencent.gallerymanager.callback.PhotoChangeListener;
import com.tencent.gallerymanager.model.ImageInfo;

/** FolderListActivity's listener on removed folders: the header's count and edit button follow. */
class FolderChangeListener implements PhotoChangeListener {
    private final FolderListActivity activity;

    FolderChangeListener(FolderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChange(ImageInfo item, int posOnAdapter, int from) {
        activity.refreshHeader();
    }
}
