/*
 * Static facade for coupon operations: each method forwards its arguments and callback unchanged
 * to WelfareApi, to list show coupons by stage and page size, list coupons by type, or report a
 * coupon code with a status.
 */
package vip.coupon;

import vip.pay.WelfareApi;

public class CouponApi {

	public static void queryShowCoupons(final String stage, final int pageSize, final ShowCouponListCallback cb) {
		WelfareApi.requestList(stage, pageSize, cb);
	}

	public static void queryCouponList(final int couponType, final CouponListCallback cb) {
		WelfareApi.requestTab(couponType, cb);
	}

	public static void useCoupon(final String couponCode, final int status, final CouponResultCallback cb) {
		WelfareApi.requestReport(couponCode, status, cb);
	}

}
