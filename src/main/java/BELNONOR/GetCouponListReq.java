package BELNONOR;

import IxroTia.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Coupon list request. It uses IxroTia.MobileInfo, not the BELVELIA type some other requests here use,
 * and both tags are required.
 */
public final class GetCouponListReq extends JceStruct
{

	public MobileInfo mobileInfo = null;
	public int eventType = 0;

	public GetCouponListReq()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		mobileInfo = (MobileInfo) jceinputstream.read(cacheMobileInfo, 0, true);
		eventType = jceinputstream.read(eventType, 1, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(mobileInfo, 0);
		jceoutputstream.write(eventType, 1);
	}

	static MobileInfo cacheMobileInfo;
	static int cacheEventType = 0;

	static
	{
		cacheMobileInfo = new MobileInfo();
	}

	public GetCouponListReq(MobileInfo mobileInfo, int eventType)
	{
		this.mobileInfo = mobileInfo;
		this.eventType = eventType;
	}
}
