/*
 * Receives the outcome of a CouponApi.useCoupon request as a single int.
 */
package vip.coupon;

import vip.pay.core.BaseCallback;

public interface CouponResultCallback extends BaseCallback {
	void onResult(int suc);
}
