/*
 * After the user verifies the account's backup mobile, reopens the phone screen in rebind mode
 * prefilled with the check response's bindMobile, and passes a BindMobileResultCallback that shows
 * the coupon once the rebind is confirmed.
 */
package com.tencent.gallerymanager.coupon;

import android.app.Activity;

import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;

class BindMobileCallback extends PhoneNumberActivity.Callback2 {
    final BindMobileClickListener clickListener;

    BindMobileCallback(final BindMobileClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onConfirm(Activity activity, String mobile, String verify) {
        PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(activity);
        launcher.forPhoneRebind(new BindMobileResultCallback(this), clickListener.resp.bindMobile);
        launcher.launch();
    }
}
