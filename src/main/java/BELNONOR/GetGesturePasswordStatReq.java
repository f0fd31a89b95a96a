/*
 * Sends only an optional device descriptor at JCE tag 0. readFrom accepts a message without it,
 * and writeTo writes it only when it is non-null.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetGesturePasswordStatReq extends JceStruct
{

	public MobileInfo mobileInfo = null;

	public GetGesturePasswordStatReq()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		mobileInfo = (MobileInfo) jceinputstream.read(cacheMobileInfo, 0, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		// A null mobileInfo yields an empty encoded struct instead of a tag that holds null.
		if (mobileInfo != null)
		{
			jceoutputstream.write(mobileInfo, 0);
		}
	}

	static MobileInfo cacheMobileInfo;

	static
	{
		cacheMobileInfo = new MobileInfo();
	}

	public GetGesturePasswordStatReq(MobileInfo mobileInfo)
	{
		this.mobileInfo = mobileInfo;
	}
}
