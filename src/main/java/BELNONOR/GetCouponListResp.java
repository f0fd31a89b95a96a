/*
 * Carries a coupon-list reply as JCE tags. The return code, event type, CouponResponseInfo entries
 * and a remaining count are required tags 0 to 3, and refreshTime is an optional tag 4. writeTo
 * emits all five tags, so a message decoded without tag 4 gains it when re-encoded.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetCouponListResp extends JceStruct
{

	public int retcode = 0;
	public int eventType = 0;
	public ArrayList<CouponResponseInfo> couponList = null;
	public int remainNum = 0;
	public int refreshTime = 0;

	public GetCouponListResp()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		retcode = jceinputstream.read(retcode, 0, true);
		eventType = jceinputstream.read(eventType, 1, true);
		couponList = (ArrayList) jceinputstream.read(cacheCouponList, 2, true);
		remainNum = jceinputstream.read(remainNum, 3, true);
		// Tag 4 is optional: when it is absent, read returns the value passed in, so a fresh
		// object keeps refreshTime at 0.
		refreshTime = jceinputstream.read(refreshTime, 4, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(retcode, 0);
		jceoutputstream.write(eventType, 1);
		jceoutputstream.write(couponList, 2);
		jceoutputstream.write(remainNum, 3);
		jceoutputstream.write(refreshTime, 4);
	}

	static int cacheEventType;
	static int cacheRetcode;
	static ArrayList<CouponResponseInfo> cacheCouponList;

	static
	{
		// One sample CouponResponseInfo in the prototype list tells the decoder which element type
		// to build for tag 2.
		cacheCouponList = new ArrayList<CouponResponseInfo>();
		CouponResponseInfo couponResponseInfo = new CouponResponseInfo();
		cacheCouponList.add(couponResponseInfo);
	}

	public GetCouponListResp(int retcode, int eventType, ArrayList<CouponResponseInfo> couponList, int remainNum, int refreshTime)
	{
		this.retcode = retcode;
		this.eventType = eventType;
		this.couponList = couponList;
		this.remainNum = remainNum;
		this.refreshTime = refreshTime;
	}
}
