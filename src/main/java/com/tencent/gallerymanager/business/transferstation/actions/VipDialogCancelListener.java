/*
 * Resets the coupon push flag when the video-privilege dialog is cancelled without a button press;
 * the constructor argument is not kept.
 */
package com.tencent.gallerymanager.business.transferstation.actions;

import android.content.DialogInterface;

import com.tencent.gallerymanager.coupon.CouponManager;

class VipDialogCancelListener implements DialogInterface.OnCancelListener {
    VipDialogCancelListener(UploadCheckRunnable uploadCheckRunnable) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        CouponManager.resetPushFlag();
    }
}
