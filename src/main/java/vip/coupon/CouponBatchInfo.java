/*
 * One batch of a coupon card, holding a code id, status text and begin and end times, defaulting
 * to empty strings and zero.
 */
package vip.coupon;

public class CouponBatchInfo {
	public String codeId = "";
	public String status = "";
	public long beginTime = 0;
	/**
	 * CouponList.filterCoupons copies this value into CouponDiscount.expireTime.
	 */
	public long endTime = 0;
	
	public String toString() {
		return "CouponBatchInfo{" +
				"code_id='" + codeId + '\'' +
				", status='" + status + '\'' +
				", begintime=" + beginTime +
				", endtime=" + endTime +
				'}';
	}
}
