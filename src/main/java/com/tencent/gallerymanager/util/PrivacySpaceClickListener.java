/*
 * Handles a dialog click that starts moving photos from the cloud into the privacy space. It shows
 * a start tip and a working bar sized to the list, then asks PrivacySyncManager to download the
 * list. MoveResultCallback later reads this object's activity, list and callback to report
 * completion. The button index i is not checked.
 */
package com.tencent.gallerymanager.util;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;

import java.util.ArrayList;

final class PrivacySpaceClickListener
        implements DialogInterface.OnClickListener {
    final FragmentActivity activity;
    final GalleryActionUtils.UploadProgressCallback callback;
    final ArrayList list;

    PrivacySpaceClickListener(
            FragmentActivity activity,
            ArrayList list,
            GalleryActionUtils.UploadProgressCallback callback) {
        this.activity = activity;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ToastUtils.showTopTipByRes(R.string.lock_photo_to_privacy_space_num, ToastUtils.TipType.TYPE_GREEN);
        GalleryActionUtils.showPrivacyWorkingBar(activity, list.size());
        PrivacySyncManager.getInstance().downloadFromCloud(list, new MoveResultCallback(this));
    }
}
