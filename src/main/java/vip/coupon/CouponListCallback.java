/*
 * Receives the result code and CouponList of the query made by CouponApi.queryCouponList.
 */
package vip.coupon;

import vip.pay.core.BaseCallback;

public interface CouponListCallback extends BaseCallback {
	void onCouponList(int result, CouponList coupons);
}
