/*
 * Wraps a single required int result at tag 0; a new instance starts at 0, and with no constructor
 * taking the code, callers set ret directly.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GivePrizeClientResp extends JceStruct
{
	public int ret;

	public GivePrizeClientResp()
	{
		this.ret = 0;
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.ret = inputStream.read(this.ret, 0, true);
	}

	public void writeTo(JceOutputStream outputStream)
	{
		outputStream.write(this.ret, 0);
	}
}
