/*
 * Carries a device descriptor, an id and a page number as JCE tags 0, 1 and 2. readFrom and
 * writeTo use the same tags, and all three tags are required when decoding.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;


public final class GetCleanMemeReq extends JceStruct
{

	public MobileInfo mobileInfo = null;
	public int id = 0;
	public int nowPage = 0;

	public GetCleanMemeReq()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		// The static cacheMobileInfo is only a prototype that tells the decoder which struct type
		// to build for tag 0.
		mobileInfo = (MobileInfo) jceinputstream.read(cacheMobileInfo, 0, true);
		id = jceinputstream.read(id, 1, true);
		nowPage = jceinputstream.read(nowPage, 2, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(mobileInfo, 0);
		jceoutputstream.write(id, 1);
		jceoutputstream.write(nowPage, 2);
	}

	static MobileInfo cacheMobileInfo;

	static
	{
		cacheMobileInfo = new MobileInfo();
	}

	public GetCleanMemeReq(MobileInfo mobileInfo, int id, int nowPage)
	{
		this.mobileInfo = mobileInfo;
		this.id = id;
		this.nowPage = nowPage;
	}
}
