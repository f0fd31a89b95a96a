/*
 * Holds one int result code at tag 0, which writeTo always emits and readFrom treats as required;
 * instances start at 0 or take the code through the constructor.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetVipByRedeResp extends JceStruct
{
	public int ret;

	public GetVipByRedeResp()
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

	public GetVipByRedeResp(int ret)
	{
		this.ret = ret;
	}

	static int cache_ret;
}
