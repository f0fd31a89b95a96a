/*
 * Holds the reply to a coupon check: a required result code at tag 0 and required coupon details
 * at tag 1, plus an optional bound mobile number at tag 2 and an int status at tag 3. Decoding
 * throws on a message missing either of the first two tags.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckCouponNewResp extends JceStruct {

	static int cache_retcode;

	/**
	 * Template telling the stream to decode tag 1 as a CouponResponseInfo.
	 */
	static CouponResponseInfo cache_couponInfo = new CouponResponseInfo();

	public int retcode = 0;

	public CouponResponseInfo couponInfo = null;

	public String bindMobile = "";

	public int bindStatus = 0;

	public CheckCouponNewResp() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		retcode = jceinputstream.read(retcode, 0, true);
		couponInfo = (CouponResponseInfo) jceinputstream.read(
				cache_couponInfo, 1, true);
		bindMobile = jceinputstream.readString(2, false);
		// Optional, so it stays 0 on a fresh instance unless the message carries tag 3.
		bindStatus = jceinputstream.read(bindStatus, 3, false);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		jceoutputstream.write(retcode, 0);
		jceoutputstream.write(couponInfo, 1);
		String var_bindMobile = this.bindMobile;
		if (var_bindMobile != null)
			jceoutputstream.write(var_bindMobile, 2);
		jceoutputstream.write(bindStatus, 3);
	}

	public CheckCouponNewResp(int code, CouponResponseInfo couponresponseinfo,
			String mobile, int status) {
		retcode = 0;
		couponInfo = null;
		bindMobile = "";
		bindStatus = 0;
		retcode = code;
		couponInfo = couponresponseinfo;
		bindMobile = mobile;
		bindStatus = status;
	}
}
