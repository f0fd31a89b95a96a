/*
 * Runs on the UI thread with the records loaded for prepareUpload and decides whether the upload
 * may go ahead. It stops with a tip or a login prompt when nothing loaded or the user is logged
 * out. Otherwise it splits the records into videos and other items, then checks the remaining
 * cloud space and, for videos, privilege 4. A failed check reports a negative code to the optional
 * progress callback and may open a payment or cleanup dialog whose listeners hold this runnable.
 * Passing every check calls copyToCloud with the original upload list.
 */
package com.tencent.gallerymanager.business.transferstation.actions;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.more.MoreSettingActivity;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

import java.util.ArrayList;

/**
 * Checks login state, remaining cloud space and video privilege before copying the items to the cloud album.
 */
class UploadCheckRunnable implements Runnable {
    /**
     * Source of the activity, the shared collected list, the progress and result callbacks, and
     * the original upload list.
     */
    final CloudListCallback callback;
    /**
     * Records delivered by the loader; checked for null or empty before use.
     */
    final ArrayList result;

    UploadCheckRunnable(CloudListCallback cloudListCallback, ArrayList arrayList) {
        this.callback = cloudListCallback;
        this.result = arrayList;
    }

    @Override
    public void run() {
        // With no loaded records only an error tip is shown; progressCallback is not notified in
        // this case.
        if (CollectionUtils.isCollectionEmpty(this.result)) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.transfer_station_notification_move_error_tips), ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // collected starts empty from prepareUpload, so after this it holds the loaded records.
        this.callback.collected.addAll(this.result);
        // A logged-out user gets the login prompt and error -3, and nothing is uploaded.
        if (!AccountInfoManager.getInstance().isLoggedIn()) {
            LoginPrompt.fromActivity(this.callback.activity).show();
            if (this.callback.progressCallback != null) {
                this.callback.progressCallback.onError(-3);
                return;
            }
            return;
        }
        // Works on a copy so that later changes to the shared list do not affect this check.
        ArrayList<CloudTransferStationImageInfo> imagesUpload = new ArrayList<>(this.callback.collected);
        if (imagesUpload.size() <= 0) {
            ToastUtils.showTopTipByRes(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            if (this.callback.progressCallback != null) {
                this.callback.progressCallback.onError(-2);
                return;
            }
            return;
        }
        ArrayList<AbsImageInfo> other = new ArrayList<>();
        ArrayList<AbsImageInfo> videos = new ArrayList<>();
        PrefStore.getInstance().getBoolean("UPLOAD_QUALITY_ORIGINAL", MoreSettingActivity.defaultOriginalQuality);
        // Splits the records with ImageInfoUtils.isVideo; videos need the extra privilege check
        // below.
        for (int i = 0; i < imagesUpload.size(); i++) {
            CloudTransferStationImageInfo cloudImageInfo = imagesUpload.get(i);
            if (ImageInfoUtils.isVideo(cloudImageInfo)) {
                videos.add(cloudImageInfo);
            } else {
                other.add(cloudImageInfo);
            }
        }
        long lastSpaceTime = AccountInfoManager.getInstance().getLastSpaceTime();
        // Remaining space is getLastSpaceTime minus getSpaceUsed. For example, 100 minus 120 gives
        // -20, which takes the full-storage path. A value of 0 or less from getLastSpaceTime skips
        // this path.
        long leftStorage = lastSpaceTime - AccountInfoManager.getInstance().getSpaceUsed();
        if (0 > leftStorage && lastSpaceTime > 0) {
            if (this.callback.progressCallback != null) {
                // -4 reports insufficient space; the dialog is still shown when no progress
                // callback is set.
                this.callback.progressCallback.onError(-4);
            }
            // Clamped for display; on this path leftStorage is negative, so the tip shows 0
            // available.
            long leftStorageTemp = leftStorage <= 0 ? 0 : leftStorage;
            String string = String.format(GalleryActionUtils.getStringRes(R.string.upload_tips_rom_not_enough), new Object[]{FileSizeUtil.formatSize(leftStorageTemp), FileSizeUtil.formatSize(0)});
            // VIP level 16 gets a dialog whose positive button opens the cloud space screen, with
            // no-op cancel handlers. Other users are offered more storage or a reselect.
            if (AccountInfoManager.getInstance().getVipLevel() == 16) {
                BaseFragmentTintBarActivity baseFragmentTintBarActivity = this.callback.activity;
                String stringRes = GalleryActionUtils.getStringRes(R.string.pay_new_guide_backup_super_vip_space_not_enough);
                String stringRes2 = GalleryActionUtils.getStringRes(R.string.pay_new_guide_need_clean);
                final BaseFragmentTintBarActivity baseFragmentTintBarActivity2 = this.callback.activity;
                ButtonDialog.showDialog(baseFragmentTintBarActivity, stringRes, string, stringRes2, (dialogInterface, which) -> CloudSpaceMainActivity.start(baseFragmentTintBarActivity2), GalleryActionUtils.getStringRes(R.string.pay_new_guide_cancel_backup), (dialogInterface, which) -> {
                }, dialogInterface -> {
                });
                return;
            }
            // The positive button starts payment; the reselect button and cancelling the dialog
            // reset the coupon push flag.
            ButtonDialog.showDialog(this.callback.activity, GalleryActionUtils.getStringRes(R.string.album_storage_full_tips_title), string, GalleryActionUtils.getStringRes(R.string.go_get_more_storage), new PayCancelClickListener(this), GalleryActionUtils.getStringRes(R.string.reselect), new ReselectClickListener(this), new ReselectCancelListener(this));
            ReportFacade.addItem(83410);
            ReportFacade.addItem(83147);
            ReportFacade.addItem(80606);
        } else if (imagesUpload.size() == 0) {
            ToastUtils.showTopTipByRes(R.string.album_detail_upload_privacy_except, ToastUtils.TipType.TYPE_ORANGE);
            if (this.callback.progressCallback != null) {
                this.callback.progressCallback.onError(-2);
            }
        } else {
            if (videos.size() <= 0) {
                other.size();
            }
            // Videos need privilege 4. Without it, a pay dialog is shown and the copy is skipped.
            if (videos.size() > 0) {
                ReportFacade.addItem(83407);
                if (!AccountInfoManager.getInstance().hasPrivilege(4)) {
                    CommonDialog.show(this.callback.activity, this.callback.activity.getString(R.string.upload_pay_vip), this.callback.activity.getString(R.string.upload_pay_vip_sub), this.callback.activity.getString(R.string.pay_now), this.callback.activity.getString(R.string.abort), R.mipmap.dialog_image_type_login, new UploadVideoPayClickListener(this), new VipDialogCancelClickListener(this), new VipDialogCancelListener(this));
                    ReportFacade.addItem(83408);
                    ReportFacade.addItem(83150);
                    ReportFacade.addItem(81661);
                    return;
                }
                other.addAll(videos);
                CloudListCallback cloudListCallback = this.callback;
                // copyToCloud receives the original uploadList, not imagesUpload, and loads the
                // records again itself.
                TransferStationActionHelper.copyToCloud(cloudListCallback.activity, cloudListCallback.uploadList, this.callback.resultCallback);
                return;
            }
            CloudListCallback cloudListCallback2 = this.callback;
            // With no videos, no privilege check is needed before copying.
            TransferStationActionHelper.copyToCloud(cloudListCallback2.activity, cloudListCallback2.uploadList, this.callback.resultCallback);
        }
    }
}
