/*
 * Receives the result code and ShowCoupon list of the query made by CouponApi.queryShowCoupons.
 */
package vip.coupon;

import vip.pay.core.BaseCallback;

import java.util.List;

public interface ShowCouponListCallback extends BaseCallback {
	void onShowCoupons(int result, List<ShowCoupon> coupons);
}
