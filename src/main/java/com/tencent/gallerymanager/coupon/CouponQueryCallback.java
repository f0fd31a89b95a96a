/*
 * Receives the shown-coupon list from the VIP coupon SDK for RequestCouponTask. A nonzero code or
 * an empty list releases the latch at once and leaves results empty. Otherwise it uses the coupon
 * through the SDK, and CouponAwardListener fills results and releases the latch.
 */
package com.tencent.gallerymanager.coupon;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import vip.coupon.ShowCoupon;
import vip.coupon.ShowCouponListCallback;
import vip.coupon.CouponApi;

import com.tencent.gallerymanager.ui.main.payment.vip.VipSdkConfig;
import com.tencent.gallerymanager.ui.main.payment.vip.VipPlusManager;
import com.tencent.gallerymanager.util.CollectionUtils;

final class CouponQueryCallback implements ShowCouponListCallback {
    /**
     * Same list and latch objects that RequestCouponTask created and waits on.
     */
    final List results;
    final CountDownLatch latch;

    CouponQueryCallback(final RequestCouponTask task, final List results, final CountDownLatch latch) {
        this.results = results;
        this.latch = latch;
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
    public void onShowCoupons(int code, List<ShowCoupon> coupons) {
        if (code != 0 || CollectionUtils.isCollectionEmpty(coupons)) {
            latch.countDown();
        } else {
            // Passes the same id and scene as the query; on this path only CouponAwardListener
            // counts the latch down.
            CouponApi.useCoupon("89000001", VipSdkConfig.defaultScene, new CouponAwardListener(this, coupons));
        }
    }
}
