/*
 * Resets the coupon push flag when the reselect button of the storage-full dialog is pressed; the
 * constructor argument is not kept.
 */
package com.tencent.gallerymanager.business.transferstation.actions;

import android.content.DialogInterface;

import com.tencent.gallerymanager.coupon.CouponManager;

class ReselectClickListener implements DialogInterface.OnClickListener {
    ReselectClickListener(UploadCheckRunnable uploadCheckRunnable) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CouponManager.resetPushFlag();
    }
}
