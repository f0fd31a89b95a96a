/*
 * Positive-button handler of the mobile mismatch prompt that CouponManager.handleBindStatus shows
 * when bindStatus is 1. It keeps the activity, the coupon check response and the completion
 * callback, and the later steps of the chain read them back through this object. A click opens
 * phone verification for the account's backup name and hands over a BindMobileCallback, which goes
 * on to the rebind step.
 */
package com.tencent.gallerymanager.coupon;

import android.content.DialogInterface;

import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import BELNONOR.CheckCouponNewResp;

final class BindMobileClickListener implements DialogInterface.OnClickListener {
    final BaseFragmentActivity activity;
    final CheckCouponNewResp resp;
    final CouponManager.CouponCallback callback;

    BindMobileClickListener(final BaseFragmentActivity activity, final CheckCouponNewResp resp, final CouponManager.CouponCallback callback) {
        this.activity = activity;
        this.resp = resp;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(activity);
        launcher.forPhoneVerify(new BindMobileCallback(this), AccountInfoManager.getInstance().getBackupName());
        launcher.launch();
    }
}
