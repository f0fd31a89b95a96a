/*
 * Sends an optional device descriptor of the BELVELIA MobileInfo type at JCE tag 0. A missing tag
 * is accepted when reading, and a null field is omitted when writing.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetMobileBindStatReq extends JceStruct
{

	public MobileInfo mobileInfo = null;

	public GetMobileBindStatReq()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		mobileInfo = (MobileInfo) jceinputstream.read(cacheMobileInfo, 0, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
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

	public GetMobileBindStatReq(MobileInfo mobileInfo)
	{
		this.mobileInfo = mobileInfo;
	}
}
