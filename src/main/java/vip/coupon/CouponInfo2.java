/*
 * Coupon definition carrying its threshold (leastPrice), discount amount, display fields and card
 * list, which CouponList.filterCoupons reads to build discounts.
 */
package vip.coupon;

import java.util.ArrayList;

public class CouponInfo2 {
	public String cardId = "";
	public String title = "";
	public String logoUrl = "";
	public String couponType = "";
	public double leastPrice = 0;
	public double amount = 0;
	/**
	 * Unlike the other fields this starts null, and filterCoupons skips any coupon whose cardInfos
	 * is still null.
	 */
	public ArrayList<CouponCardInfo> cardInfos = null;
	
	public String toString() {
		return "CouponInfo{" +
				"card_id='" + cardId + '\'' +
				", title='" + title + '\'' +
				", logo='" + logoUrl + '\'' +
				", coupon_type='" + couponType + '\'' +
				", least_price=" + leastPrice +
				", amt=" + amount +
				", card_info=" + cardInfos +
				'}';
	}
}
