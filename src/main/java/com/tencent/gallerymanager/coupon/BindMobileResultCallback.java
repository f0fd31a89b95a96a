/*
 * Last step of the rebind chain: when the rebind screen confirms, it reaches the activity,
 * response and callback stored on BindMobileClickListener through the BindMobileCallback and shows
 * the coupon dialog.
 */
package com.tencent.gallerymanager.coupon;

import android.app.Activity;

import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;

class BindMobileResultCallback extends PhoneNumberActivity.Callback2 {
    final BindMobileCallback callback;

    BindMobileResultCallback(final BindMobileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfirm(Activity activity, String mobile, String verify) {
        final BindMobileClickListener clickListener = callback.clickListener;
        CouponManager.showCouponDialog(clickListener.activity, clickListener.resp, clickListener.callback);
    }
}
