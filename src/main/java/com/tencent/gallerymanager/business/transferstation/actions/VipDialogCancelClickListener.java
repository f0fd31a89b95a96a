/*
 * Resets the coupon push flag when the abort button of the video-privilege dialog is pressed; the
 * constructor argument is not kept.
 */
package com.tencent.gallerymanager.business.transferstation.actions;

import android.content.DialogInterface;

import com.tencent.gallerymanager.coupon.CouponManager;

class VipDialogCancelClickListener implements DialogInterface.OnClickListener {
    VipDialogCancelClickListener(UploadCheckRunnable uploadCheckRunnable) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CouponManager.resetPushFlag();
    }
}
