/*
 * Pairs an int at tag 0 with a long at tag 1 as a JCE struct, and both are required when decoding.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WxUinAllocateResp extends JceStruct
{
	static int retCache;

	public int ret = 0;

	public long uin = 0L;

	public WxUinAllocateResp()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		this.ret = jceinputstream.read(this.ret, 0, true);
		// The long overload of read is chosen by the field type, so uin decodes as a 64-bit value.
		this.uin = jceinputstream.read(this.uin, 1, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(this.ret, 0);
		jceoutputstream.write(this.uin, 1);
	}

	public WxUinAllocateResp(int ret, long uin)
	{
		this.ret = ret;
		this.uin = uin;
	}

}
