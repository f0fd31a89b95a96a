/*
 * Sends an optional device descriptor at JCE tag 0. Decoding tolerates its absence and encoding
 * omits it when null, so a request without a descriptor encodes as an empty struct.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetGesturePasswordReq extends JceStruct
{

	public MobileInfo mobileInfo = null;

	public GetGesturePasswordReq()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		mobileInfo = (MobileInfo) jceinputstream.read(cacheMobileInfo, 0, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		// Skipping a null field keeps tag 0 off the wire rather than writing a null struct.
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

	public GetGesturePasswordReq(MobileInfo mobileInfo)
	{
		this.mobileInfo = mobileInfo;
	}
}
