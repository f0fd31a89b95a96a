/*
 * Carries the clipboard coupon code, the activity and the completion callback through the login
 * prompt. On any login result, true or false, it puts a CouponCheckTask right after the running
 * task.
 */
package com.tencent.gallerymanager.coupon;

import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;

final class CouponLoginCallback extends LoginCallback {
    final String couponCode;
    final BaseFragmentActivity activity;
    final CouponManager.CouponCallback callback;

    CouponLoginCallback(final String code, final BaseFragmentActivity act, final CouponManager.CouponCallback callback) {
        couponCode = code;
        activity = act;
        this.callback = callback;
    }

    @Override
    public void onLoginResult(boolean result) {
        // insertNext starts the task at once when the queue is idle; otherwise the task waits for
        // the next finishCurrent.
        CouponManager.getInstance().insertNext(new CouponCheckTask(this));
    }
}
