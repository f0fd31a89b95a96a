/*
 * Returns a coupon lookup result: a return code at tag 0 and one CouponResponseInfo struct at tag
 * 1. Both are required when decoding and always written when encoding.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetCouponResp extends JceStruct
{

	public int retcode = 0;
	public CouponResponseInfo couponInfo = null;

	public GetCouponResp()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		retcode = jceinputstream.read(retcode, 0, true);
		// cacheCouponInfo is only a prototype; it tells the decoder to build a CouponResponseInfo
		// for tag 1.
		couponInfo = (CouponResponseInfo) jceinputstream.read(cacheCouponInfo, 1, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(retcode, 0);
		jceoutputstream.write(couponInfo, 1);
	}

	static int cacheRetcode;
	static CouponResponseInfo cacheCouponInfo;

	static
	{
		cacheCouponInfo = new CouponResponseInfo();
	}

	public GetCouponResp(int retcode, CouponResponseInfo couponInfo)
	{
		this.retcode = retcode;
		this.couponInfo = couponInfo;
	}
}
