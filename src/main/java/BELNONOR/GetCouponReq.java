/*
 * Requests one coupon: device info, a code and an id as required JCE tags 0 to 2, plus an optional
 * string at tag 3. The device info is the IxroTia MobileInfo type.
 */
package BELNONOR;

import IxroTia.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetCouponReq extends JceStruct
{

	public MobileInfo mobileInfo = null;
	public String couponCode = "";
	public int couponId = 0;
	public String couponString = "";

	public GetCouponReq()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		mobileInfo = (MobileInfo) jceinputstream.read(cacheMobileInfo, 0, true);
		couponCode = jceinputstream.readString(1, true);
		couponId = jceinputstream.read(couponId, 2, true);
		// Unlike tags 0 to 2, tag 3 may be missing from the input without failing the decode.
		couponString = jceinputstream.readString(3, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(mobileInfo, 0);
		jceoutputstream.write(couponCode, 1);
		jceoutputstream.write(couponId, 2);
		// A null couponString is skipped, so tag 3 stays off the wire instead of being written as
		// a null string.
		if (couponString != null)
		{
			jceoutputstream.write(couponString, 3);
		}
	}

	static MobileInfo cacheMobileInfo;

	static
	{
		cacheMobileInfo = new MobileInfo();
	}

	public GetCouponReq(MobileInfo mobileInfo, String couponCode, int couponId, String couponString)
	{
		this.mobileInfo = mobileInfo;
		this.couponCode = couponCode;
		this.couponId = couponId;
		this.couponString = couponString;
	}
}
