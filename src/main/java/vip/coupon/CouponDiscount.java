/*
 * Flattened per-batch coupon entry that CouponList.filterCoupons builds and then sorts.
 */
package vip.coupon;

public class CouponDiscount {
	public String couponCode = "";
	public String title = "";
	public double leastPrice = 0;
	public double amount = 0;
	public long expireTime = 0;
}
