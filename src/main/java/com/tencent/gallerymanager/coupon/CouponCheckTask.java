/*
 * Queue task that runs after the login prompt for a clipboard coupon. It repeats the coupon check
 * as logged in and, if the coupon is usable, hands the reply to CouponManager.handleBindStatus;
 * every other outcome advances the queue.
 */
package com.tencent.gallerymanager.coupon;

import BELNONOR.CheckCouponNewResp;

class CouponCheckTask extends CouponManager.CouponTask<CheckCouponNewResp> {
    final CouponLoginCallback owner;

    CouponCheckTask(final CouponLoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public CheckCouponNewResp doInBackground() {
        final CheckCouponNewResp resp = CouponApi.checkCoupon(owner.couponCode, true);
        if (resp != null && resp.couponInfo != null) {
            // Stores the checked code on the nested coupon info so that the use-now button in
            // showCouponDialog can redeem it by string.
            resp.couponInfo.couponInfo.couponString = owner.couponCode;
        }
        return resp;
    }

    @Override
    public void onPostExecute(CheckCouponNewResp checkCouponNewResp) {
        // A null reply advances to the next queued task without showing anything.
        if (checkCouponNewResp == null) {
            CouponManager.getInstance().finishCurrent();
            return;
        }
        // Usable means retcode 0, a present couponInfo and status 0; handleBindStatus advances the
        // queue itself, so this branch does not call finishCurrent.
        if (checkCouponNewResp.retcode == 0 && checkCouponNewResp.couponInfo != null && checkCouponNewResp.couponInfo.couponInfo.status == 0) {
            CouponManager.handleBindStatus(owner.activity, checkCouponNewResp, owner.callback);
        } else {
            CouponManager.getInstance().finishCurrent();
        }
    }
}
