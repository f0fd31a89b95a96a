/*
 * Login result handler of the free-VIP offer: whatever the result, it requests the storage trial
 * asynchronously and keeps the activity for VipNetCallback to show the outcome.
 */
package com.tencent.gallerymanager.coupon;

import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;

class VipLoginCallback extends LoginCallback {
    final BaseFragmentActivity activity;

    VipLoginCallback(final OfferVipCheckTask owner, final BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginResult(boolean ret) {
        CouponApi.requestStorageTestAsync(new VipNetCallback(this));
    }
}
