/*
 * Carries a coupon check request: required device info at tag 0, then an optional coupon code,
 * numeric id, coupon string, mobile number and boolean flag at tags 1 to 5. Tags 0 to 3 have the
 * same layout as CheckCouponReq, and tags 4 and 5 add the mobile number and flag. MobileInfo here
 * is imported from a different package than in the bind-phone request.
 */
package BELNONOR;

import IxroTia.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckCouponNewReq extends JceStruct {

	/**
	 * Template that tells the stream to decode tag 0 as the imported MobileInfo type; it is shared
	 * across instances.
	 */
	static MobileInfo cache_mobileInfo = new MobileInfo();

	public MobileInfo mobileInfo = null;

	public String couponCode = "";

	public int couponId = 0;

	public String couponString = "";

	public String checkMobile = "";

	/**
	 * Defaults to true, so a message lacking tag 5 decodes with the flag set.
	 */
	public boolean isCheckMobile = true;

	public CheckCouponNewReq() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo,
				0, true);
		couponCode = jceinputstream.readString(1, false);
		couponId = jceinputstream.read(couponId, 2, false);
		couponString = jceinputstream.readString(3, false);
		checkMobile = jceinputstream.readString(4, false);
		// The current value is passed as the default, which is why the true default above decides
		// the result when tag 5 is absent.
		isCheckMobile = jceinputstream.read(isCheckMobile, 5, false);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		jceoutputstream.write(mobileInfo, 0);
		String var_couponCode = this.couponCode;
		if (var_couponCode != null)
			jceoutputstream.write(var_couponCode, 1);
		// couponId and isCheckMobile are primitives and are always written, while the String
		// fields are skipped when null.
		jceoutputstream.write(couponId, 2);
		String var_couponString = this.couponString;
		if (var_couponString != null)
			jceoutputstream.write(var_couponString, 3);
		String var_checkMobile = this.checkMobile;
		if (var_checkMobile != null)
			jceoutputstream.write(var_checkMobile, 4);
		jceoutputstream.write(isCheckMobile, 5);
	}

	/**
	 * Arguments go to tags 0 through 5 in order; null strings are stored as given and later
	 * omitted by writeTo.
	 */
	public CheckCouponNewReq(MobileInfo mobileinfo, String code, int id,
			String codeString, String mobile, boolean checkFlag) {
		mobileInfo = null;
		couponCode = "";
		couponId = 0;
		couponString = "";
		checkMobile = "";
		isCheckMobile = true;
		mobileInfo = mobileinfo;
		couponCode = code;
		couponId = id;
		couponString = codeString;
		checkMobile = mobile;
		isCheckMobile = checkFlag;
	}
}
