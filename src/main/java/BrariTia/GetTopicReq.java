/*
 * Wraps one MobileInfo struct at required tag 0 so it can be sent through the JCE stream.
 */
package BrariTia;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetTopicReq extends JceStruct
{
	/**
	 * Prototype instance handed to read so the stream knows which struct type to decode at tag 0.
	 */
	static MobileInfo mobileInfoCache;

	public MobileInfo mobileInfo = null;

	public GetTopicReq()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		this.mobileInfo = ((MobileInfo)jceinputstream.read(mobileInfoCache, 0, true));
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(this.mobileInfo, 0);
	}

	public GetTopicReq(MobileInfo mobileInfo)
	{
		this.mobileInfo = mobileInfo;
	}

	static
	{
		mobileInfoCache = new MobileInfo();
	}
}
