/*
 * Holds a user's storage and membership profile as a JCE struct and converts it to and from the
 * tagged binary format. readFrom and writeTo walk the same 35 fields in tag order 0 to 34. Each
 * tag number must stay paired with the same field and type as on the other end of the exchange.
 * The static cache_ objects are built once when the class loads and are passed to readFrom as type
 * samples for the list and struct fields.
 */
package BELVELIA;

import BELNONOR.PurchasedProduct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UserProfile extends JceStruct {

	/**
	 * These initial values are what a freshly constructed instance keeps for any optional numeric
	 * or boolean tag that is absent on read; haveUsed and isTips start true, and the rest start at
	 * zero or false.
	 */
	public boolean available = true;
	public long used = 0;
	public long total = 0;
	public int vipType = 0;
	public long vipSpace = 0;
	public long normalSpace = 0;
	public int expireDate = 0;
	/**
	 * The two product lists and autoPayNotify start null, and writeTo leaves them out while they
	 * are null.
	 */
	public ArrayList<PurchasedProduct> purchasedProductList = null;
	public boolean haveUsed = true;
	public ArrayList<PurchasedProduct> purchasedDiscountProductList = null;
	public long maxUpgradeSpace = 0;
	public long svipSpace = 0;
	public int remainTime = 0;
	public long recycleStorage = 0;
	public int recentRecycleTime = 0;
	public long remainVipSize = 0;
	public boolean isTips = true;
	public long willDeleteSize = 0;
	public int serverTime = 0;
	public int pimVipType = 0;
	public int pimVipPriority = 0;
	public int recyclePhotoNum = 0;
	public int spaceUpdate = 0;
	public long expireDateV2 = 0;
	public int cloudPhotoNum = 0;
	public int privatePhotoNum = 0;
	public long transferSpace = 0;
	public int vipStatus = 0;
	public int vipExpireDays = 0;
	public long vipExpireDate = 0;
	public long cloudUsedSpace = 0;
	public long privateUsedSpace = 0;
	public long shareUsedSpace = 0;
	public boolean isAutoPayNotify = false;
	public AutoPayNotify autoPayNotify = null;

	public UserProfile() {
	}

	/**
	 * Tags 0 to 3 are read as required, so a stream lacking any of them makes the JCE reader
	 * throw. For the optional tags 4 to 34, the current field value is passed in and comes back
	 * unchanged when the tag is missing.
	 */
	public void readFrom(JceInputStream jceInputStream) {
		this.available = jceInputStream.read(this.available, 0, true);
		this.used = jceInputStream.read(this.used, 1, true);
		this.total = jceInputStream.read(this.total, 2, true);
		this.vipType = jceInputStream.read(this.vipType, 3, true);
		this.vipSpace = jceInputStream.read(this.vipSpace, 4, false);
		this.normalSpace = jceInputStream.read(this.normalSpace, 5, false);
		this.expireDate = jceInputStream.read(this.expireDate, 6, false);
		// The list reads get a static one-element sample rather than the field, because the stream
		// needs an element instance to know what type to decode; the result is cast back to the
		// raw ArrayList.
		this.purchasedProductList = (ArrayList) jceInputStream.read(cache_purchasedProductList, 7, false);
		this.haveUsed = jceInputStream.read(this.haveUsed, 8, false);
		this.purchasedDiscountProductList = (ArrayList) jceInputStream.read(cache_purchasedDiscountProductList, 9,
				false);
		this.maxUpgradeSpace = jceInputStream.read(this.maxUpgradeSpace, 10, false);
		this.svipSpace = jceInputStream.read(this.svipSpace, 11, false);
		this.remainTime = jceInputStream.read(this.remainTime, 12, false);
		this.recycleStorage = jceInputStream.read(this.recycleStorage, 13, false);
		this.recentRecycleTime = jceInputStream.read(this.recentRecycleTime, 14, false);
		this.remainVipSize = jceInputStream.read(this.remainVipSize, 15, false);
		this.isTips = jceInputStream.read(this.isTips, 16, false);
		this.willDeleteSize = jceInputStream.read(this.willDeleteSize, 17, false);
		this.serverTime = jceInputStream.read(this.serverTime, 18, false);
		this.pimVipType = jceInputStream.read(this.pimVipType, 19, false);
		this.pimVipPriority = jceInputStream.read(this.pimVipPriority, 20, false);
		this.recyclePhotoNum = jceInputStream.read(this.recyclePhotoNum, 21, false);
		this.spaceUpdate = jceInputStream.read(this.spaceUpdate, 22, false);
		this.expireDateV2 = jceInputStream.read(this.expireDateV2, 23, false);
		this.cloudPhotoNum = jceInputStream.read(this.cloudPhotoNum, 24, false);
		this.privatePhotoNum = jceInputStream.read(this.privatePhotoNum, 25, false);
		this.transferSpace = jceInputStream.read(this.transferSpace, 26, false);
		this.vipStatus = jceInputStream.read(this.vipStatus, 27, false);
		this.vipExpireDays = jceInputStream.read(this.vipExpireDays, 28, false);
		this.vipExpireDate = jceInputStream.read(this.vipExpireDate, 29, false);
		this.cloudUsedSpace = jceInputStream.read(this.cloudUsedSpace, 30, false);
		this.privateUsedSpace = jceInputStream.read(this.privateUsedSpace, 31, false);
		this.shareUsedSpace = jceInputStream.read(this.shareUsedSpace, 32, false);
		this.isAutoPayNotify = jceInputStream.read(this.isAutoPayNotify, 33, false);
		// Like the lists, the struct is decoded against the cache_AutoPayNotify sample, which
		// supplies its type.
		this.autoPayNotify = (AutoPayNotify) jceInputStream.read(cache_AutoPayNotify, 34, false);
	}

	/**
	 * Numeric and boolean fields are written on every call, even those read as optional; only the
	 * three object fields can be left out.
	 */
	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.available, 0);
		jceOutputStream.write(this.used, 1);
		jceOutputStream.write(this.total, 2);
		jceOutputStream.write(this.vipType, 3);
		jceOutputStream.write(this.vipSpace, 4);
		jceOutputStream.write(this.normalSpace, 5);
		jceOutputStream.write(this.expireDate, 6);
		// Skipping a null list leaves tag 7 absent, which readFrom accepts because it reads that
		// tag as optional.
		if (this.purchasedProductList != null) {
			jceOutputStream.write(this.purchasedProductList, 7);
		}

		jceOutputStream.write(this.haveUsed, 8);
		if (this.purchasedDiscountProductList != null) {
			jceOutputStream.write(this.purchasedDiscountProductList, 9);
		}

		jceOutputStream.write(this.maxUpgradeSpace, 10);
		jceOutputStream.write(this.svipSpace, 11);
		jceOutputStream.write(this.remainTime, 12);
		jceOutputStream.write(this.recycleStorage, 13);
		jceOutputStream.write(this.recentRecycleTime, 14);
		jceOutputStream.write(this.remainVipSize, 15);
		jceOutputStream.write(this.isTips, 16);
		jceOutputStream.write(this.willDeleteSize, 17);
		jceOutputStream.write(this.serverTime, 18);
		jceOutputStream.write(this.pimVipType, 19);
		jceOutputStream.write(this.pimVipPriority, 20);
		jceOutputStream.write(this.recyclePhotoNum, 21);
		jceOutputStream.write(this.spaceUpdate, 22);
		jceOutputStream.write(this.expireDateV2, 23);
		jceOutputStream.write(this.cloudPhotoNum, 24);
		jceOutputStream.write(this.privatePhotoNum, 25);
		jceOutputStream.write(this.transferSpace, 26);
		jceOutputStream.write(this.vipStatus, 27);
		jceOutputStream.write(this.vipExpireDays, 28);
		jceOutputStream.write(this.vipExpireDate, 29);
		jceOutputStream.write(this.cloudUsedSpace, 30);
		jceOutputStream.write(this.privateUsedSpace, 31);
		jceOutputStream.write(this.shareUsedSpace, 32);
		// autoPayNotify is written only when non-null, regardless of what the isAutoPayNotify flag
		// just written holds.
		jceOutputStream.write(this.isAutoPayNotify, 33);
		if (this.autoPayNotify != null) {
			jceOutputStream.write(this.autoPayNotify, 34);
		}

	}

	/**
	 * Assigns every field directly in tag order; the lists and autoPayNotify are stored by
	 * reference, so later changes the caller makes to them show up in this profile.
	 */
	public UserProfile(boolean available, long used, long total, int vipType, long vipSpace, long normalSpace,
			int expireDate, ArrayList<PurchasedProduct> purchasedProductList, boolean haveUsed,
			ArrayList<PurchasedProduct> purchasedDiscountProductList, long maxUpgradeSpace, long svipSpace,
			int remainTime, long recycleStorage, int recentRecycleTime, long remainVipSize, boolean isTips,
			long willDeleteSize, int serverTime, int pimVipType, int pimVipPriority, int recyclePhotoNum,
			int spaceUpdate, long expireDateV2, int cloudPhotoNum, int privatePhotoNum, long transferSpace,
			int vipStatus, int vipExpireDays, long vipExpireDate, long cloudUsedSpace, long privateUsedSpace,
			long shareUsedSpace, boolean isAutoPayNotify, AutoPayNotify autoPayNotify) {
		this.available = available;
		this.used = used;
		this.total = total;
		this.vipType = vipType;
		this.vipSpace = vipSpace;
		this.normalSpace = normalSpace;
		this.expireDate = expireDate;
		this.purchasedProductList = purchasedProductList;
		this.haveUsed = haveUsed;
		this.purchasedDiscountProductList = purchasedDiscountProductList;
		this.maxUpgradeSpace = maxUpgradeSpace;
		this.svipSpace = svipSpace;
		this.remainTime = remainTime;
		this.recycleStorage = recycleStorage;
		this.recentRecycleTime = recentRecycleTime;
		this.remainVipSize = remainVipSize;
		this.isTips = isTips;
		this.willDeleteSize = willDeleteSize;
		this.serverTime = serverTime;
		this.pimVipType = pimVipType;
		this.pimVipPriority = pimVipPriority;
		this.recyclePhotoNum = recyclePhotoNum;
		this.spaceUpdate = spaceUpdate;
		this.expireDateV2 = expireDateV2;
		this.cloudPhotoNum = cloudPhotoNum;
		this.privatePhotoNum = privatePhotoNum;
		this.transferSpace = transferSpace;
		this.vipStatus = vipStatus;
		this.vipExpireDays = vipExpireDays;
		this.vipExpireDate = vipExpireDate;
		this.cloudUsedSpace = cloudUsedSpace;
		this.privateUsedSpace = privateUsedSpace;
		this.shareUsedSpace = shareUsedSpace;
		this.isAutoPayNotify = isAutoPayNotify;
		this.autoPayNotify = autoPayNotify;
	}

    /**
     * Type samples shared by every readFrom call; each list holds one default PurchasedProduct so
     * the decoder can see the element type.
     */
    static ArrayList<PurchasedProduct> cache_purchasedProductList = new ArrayList();
    static ArrayList<PurchasedProduct> cache_purchasedDiscountProductList;
    static AutoPayNotify cache_AutoPayNotify;

    static {
        // The static block runs once when the class loads, so these samples exist before any
        // readFrom call can use them.
        cache_purchasedProductList.add(new PurchasedProduct());
        cache_purchasedDiscountProductList = new ArrayList();
        cache_purchasedDiscountProductList.add(new PurchasedProduct());
        cache_AutoPayNotify = new AutoPayNotify();
    }
}
