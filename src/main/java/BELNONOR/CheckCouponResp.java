/*
 * Holds the reply to a basic coupon check: a result code at tag 0 and coupon details at tag 1.
 * Both are required when decoding, and the layout matches the first two tags of
 * CheckCouponNewResp.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckCouponResp extends JceStruct {

	static int cache_retcode;

	static CouponResponseInfo cache_couponInfo = new CouponResponseInfo();

	public int retcode = 0;

	public CouponResponseInfo couponInfo = null;

	public CheckCouponResp() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		// Both tags are required, so a message lacking either one throws during decoding.
		retcode = jceinputstream.read(retcode, 0, true);
		couponInfo = (CouponResponseInfo) jceinputstream.read(
				cache_couponInfo, 1, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		jceoutputstream.write(retcode, 0);
		jceoutputstream.write(couponInfo, 1);
	}

	public CheckCouponResp(int code, CouponResponseInfo couponresponseinfo) {
		retcode = 0;
		couponInfo = null;
		retcode = code;
		couponInfo = couponresponseinfo;
	}
}
