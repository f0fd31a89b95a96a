/*
 * Login callback for the supported-backup jump. After the login prompt closes, it may offer the
 * cloud dialog through VipExpiryNotifier. The backup photo picker then opens with the preset
 * images, either at once or later through BackupSelectPostRunnable. It reaches the owner's
 * activity and showBackupSelectDialog through the owner reference, so the owner's activity must
 * still be set when login finishes.
 */
package com.tencent.gallerymanager.jump3;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

class BackupSelectCallback extends LoginCallback {

    final IntentJumpHandler owner;
    final ArrayList images;
    final String qqNumber;
    final String qqNickname;

    BackupSelectCallback(IntentJumpHandler outer, ArrayList images, String qqNumber, String qqNickname) {
        super();
        this.owner = outer;
        this.images = images;
        this.qqNumber = qqNumber;
        this.qqNickname = qqNickname;
    }

    public void onLoginResult(boolean success) {
        // This runs whatever the login outcome, since success is never read. When CollectionUtils
        // reports the image list empty, nothing is shown or reported.
        if (CollectionUtils.isCollectionEmpty(images)) {
            return;
        }
        final String qqTips = GalleryActionUtils.getStringRes(R.string.mmgr_jump_support_backup_dialog_qq_tips);
        final String wxTips = GalleryActionUtils.getStringRes(R.string.mmgr_jump_support_backup_dialog_wx_tips);
        // A false result means no cloud dialog was shown, so the picker opens here and 81596 is
        // reported. A true result leaves the picker to the runnable given to the dialog, and only
        // 81568 is reported here.
        if (!VipExpiryNotifier.showJumpToCloudDialog(owner.activity, FrameActivity.class, qqNumber,
                qqNickname, qqTips, wxTips, new BackupSelectPostRunnable(this))) {
            owner.showBackupSelectDialog(owner.activity, images);
            ReportFacade.addItem(81596);
        } else {
            ReportFacade.addItem(81568);
        }
    }
}
