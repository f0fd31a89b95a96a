/*
 * Receives the selection confirmed in the picker that openSelectPhotoToAdd opens and passes it to
 * GalleryActionUtils.showLockPhotoTips with a SelectDoneCallback. The page and the reportEnabled
 * flag, which carries fromEmpty, are kept so that callback can report back through the page.
 */
package com.tencent.gallerymanager.ui.main.privacy;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册内容回调
 */
class SelectPhotoCallback extends SelectListener {
    final PrivacyAlbumActivity activity;
    final boolean reportEnabled;

    SelectPhotoCallback(PrivacyAlbumActivity self, boolean reportEnabled) {
        this.activity = self;
        this.reportEnabled = reportEnabled;
    }

    @Override
    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> list) {
        GalleryActionUtils.showLockPhotoTips(
                this.activity,
                (ArrayList<AbsImageInfo>) list,
                new SelectDoneCallback(this, list));
    }
}
