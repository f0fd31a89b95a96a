/*
 * Carries a coupon check request with required device info at tag 0 and an optional coupon code,
 * numeric id and coupon string at tags 1 to 3. Its tags and types match the first four fields of
 * CheckCouponNewReq.
 */
package BELNONOR;

import IxroTia.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckCouponReq extends JceStruct {

	static MobileInfo cache_mobileInfo = new MobileInfo();

	public MobileInfo mobileInfo = null;

	public String couponCode = "";

	public int couponId = 0;

	public String couponString = "";

	public CheckCouponReq() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo,
				0, true);
		couponCode = jceinputstream.readString(1, false);
		// couponId passes its current value as the default, so on a fresh instance it stays 0 when
		// tag 2 is absent.
		couponId = jceinputstream.read(couponId, 2, false);
		couponString = jceinputstream.readString(3, false);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		jceoutputstream.write(mobileInfo, 0);
		String var_couponCode = this.couponCode;
		if (var_couponCode != null)
			jceoutputstream.write(var_couponCode, 1);
		// couponId is an int and is always written, even at 0, while the two strings are written
		// only when non-null.
		jceoutputstream.write(couponId, 2);
		String var_couponString = this.couponString;
		if (var_couponString != null)
			jceoutputstream.write(var_couponString, 3);
	}

	public CheckCouponReq(MobileInfo mobileinfo, String code, int id,
			String codeString) {
		mobileInfo = null;
		couponCode = "";
		couponId = 0;
		couponString = "";
		mobileInfo = mobileinfo;
		couponCode = code;
		couponId = id;
		couponString = codeString;
	}
}
