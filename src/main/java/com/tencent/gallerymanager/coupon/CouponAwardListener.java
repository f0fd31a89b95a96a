/*
 * Receives the result of using a coupon through the VIP coupon SDK and passes the first listed
 * coupon back to the CouponQueryCallback, whose RequestCouponTask waits on the shared latch.
 */
package com.tencent.gallerymanager.coupon;

import java.util.List;

import vip.coupon.CouponResultCallback;
import vip.coupon.ShowCoupon;

import com.tencent.gallerymanager.ui.main.payment.vip.VipPlusManager;

final class CouponAwardListener implements CouponResultCallback {
    final CouponQueryCallback owner;
    final List coupons;

    CouponAwardListener(final CouponQueryCallback owner, final List coupons) {
        this.owner = owner;
        this.coupons = coupons;
    }

    @Override
    public int getErrorCode() {
        return VipPlusManager.Companion.getVipAccountType();
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFail() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onResult(int ret) {
        // Only a zero ret with a non-empty list adds coupons.get(0) to the shared results;
        // RequestCouponTask returns that entry as its result.
        if (ret == 0 && !coupons.isEmpty()) {
            final ShowCoupon awardCoupon = (ShowCoupon) coupons.get(0);
            owner.results.add(awardCoupon);
        }
        // Counted down on every result, success or not, so the waiting task wakes before its
        // five-second timeout.
        owner.latch.countDown();
    }
}
