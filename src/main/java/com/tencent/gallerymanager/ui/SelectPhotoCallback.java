package com.tencent.gallerymanager.ui;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.List;

/**
 * The photos picked with cloud_add are uploaded to the cloud (as the built all-cloud-photos screen in ui.main.cloudspace does).
 */
class SelectPhotoCallback extends SelectListener {
    private final BackupPhotoActivity activity;

    SelectPhotoCallback(BackupPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(FragmentActivity host, List<AbsImageInfo> list) {
        GalleryActionUtils.uploadImages(activity, null, list, 25,
                new GalleryActionUtils.UploadProgressCallback() {
                    @Override
                    public void onSuccess(int finish, long size) {
                        ToastUtils.showBottomTipByRes(R.string.begin_upload, ToastUtils.TipType.TYPE_GREEN);
                    }
                }, false);
        ReportFacade.addItem(80579);
    }
}
