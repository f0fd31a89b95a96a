/*
 * Card-level coupon data: a batch id, the offer ids the card may apply to, and its batches;
 * CouponList.filterCoupons calls supportsOffer to pick cards before expanding their batches.
 */
package vip.coupon;

import java.util.ArrayList;
import java.util.List;

public class CouponCardInfo {
	public String batchId = "";
	public List<String> allowOfferIds = new ArrayList<>();
	public List<CouponBatchInfo> batchInfos = new ArrayList<>();

	/**
	 * Linear scan using equals that stops at the first match; an empty list gives false, and so
	 * does a null offerId, since String.equals(null) is false.
	 */
	public boolean supportsOffer(final String offerId) {
		boolean supported = false;
		for (String allowed : allowOfferIds) {
			if (allowed.equals(offerId)) {
				supported = true;
				break;
			}
		}
		return supported;
	}

	public String toString() {
		return "CouponCardInfo{" +
				"batch_id='" + batchId + '\'' +
				", allow_offerid=" + allowOfferIds +
				", batch_info=" + batchInfos +
				'}';
	}
}
