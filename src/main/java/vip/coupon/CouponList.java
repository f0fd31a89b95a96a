/*
 * Holds a page of coupon definitions and turns them into a ranked list of discounts usable on one
 * product. filterCoupons walks coupon, then card, then batch: it keeps coupons whose threshold
 * does not exceed the product price and cards that allow the product's offer id. It emits one
 * CouponDiscount per batch, then sortByPriority orders the list in place before it is returned.
 */
package vip.coupon;

import app.product.ProductInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CouponList {
	/**
	 * Set by whoever fills this list; filterCoupons never reads it.
	 */
	public int totalNum;
	public List<CouponInfo2> coupons = new ArrayList<>();

	// Usable coupons first, then larger amount, higher threshold, earlier expiry.
	private void sortByPriority(final List<CouponDiscount> discounts, final ProductInfo product) {
		// Because filterCoupons has already dropped coupons priced above the product, every entry
		// it sorts passes the first three threshold checks and is ordered by amount and the later
		// keys.
		Collections.sort(discounts, new Comparator<CouponDiscount>() {
			@Override
			public int compare(final CouponDiscount first, final CouponDiscount second) {
				int result = 0;
				if (first.leastPrice > product.price && second.leastPrice <= product.price) {
					result = 1;
				} else if (first.leastPrice <= product.price && second.leastPrice > product.price) {
					result = -1;
				} else if (first.leastPrice > product.price && second.leastPrice > product.price) {
					result = -1;
				} else if (first.amount < second.amount) {
					result = 1;
				} else if (first.amount > second.amount) {
					result = -1;
				} else if (first.leastPrice < second.leastPrice) {
					result = 1;
				} else if (first.leastPrice > second.leastPrice) {
					result = -1;
				} else if (first.expireTime > second.expireTime) {
					result = 1;
				} else if (first.expireTime < second.expireTime) {
					result = -1;
				}
				return result;
			}
		});
	}

	public List<CouponDiscount> filterCoupons(final ProductInfo product) {
		final List<CouponDiscount> discounts = new ArrayList<>();
		// A null product yields an empty, modifiable list rather than an exception.
		if (product == null) {
			return discounts;
		}
		for (CouponInfo2 couponInfo : coupons) {
			final ArrayList<CouponCardInfo> cardInfos = couponInfo.cardInfos;
			if (cardInfos == null) {
				continue;
			}
			// The threshold test is per coupon and inclusive, so a coupon with leastPrice 100 is
			// skipped for a product priced 99 but kept at exactly 100.
			if (couponInfo.leastPrice > product.price) {
				continue;
			}
			for (CouponCardInfo cardInfo : cardInfos) {
				if (!cardInfo.supportsOffer(product.mOffer)) {
					continue;
				}
				final List<CouponBatchInfo> batchInfos = cardInfo.batchInfos;
				if (batchInfos == null) {
					continue;
				}
				// Each batch becomes its own entry, so a card with three batches adds three
				// discounts that share amount, threshold and title but carry their own code and
				// end time.
				for (CouponBatchInfo batchInfo : batchInfos) {
					final CouponDiscount discount = new CouponDiscount();
					discount.amount = couponInfo.amount;
					discount.expireTime = batchInfo.endTime;
					discount.leastPrice = couponInfo.leastPrice;
					discount.title = couponInfo.title;
					discount.couponCode = batchInfo.codeId;
					discounts.add(discount);
				}
			}
		}
		sortByPriority(discounts, product);
		return discounts;
	}

	public String toString() {
		return "CouponList{" +
				"totalNum=" + totalNum +
				", couponList=" + coupons +
				'}';
	}
}
