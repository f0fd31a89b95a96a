/*
 * Resets the coupon push flag when the storage-full dialog is cancelled; the runnable passed to
 * the constructor is not kept.
 */
package com.tencent.gallerymanager.business.transferstation.actions;

import android.content.DialogInterface;

import com.tencent.gallerymanager.coupon.CouponManager;

class ReselectCancelListener implements DialogInterface.OnCancelListener {
    ReselectCancelListener(UploadCheckRunnable uploadCheckRunnable) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        CouponManager.resetPushFlag();
    }
}
