/*
 * Returns two required ints, result at tag 0 and status at tag 1. readFrom fails if either tag is
 * missing, and writeTo always writes both.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetMMGRPluginPriorityResp extends JceStruct
{

	public int result = 0;
	public int status = 0;

	public GetMMGRPluginPriorityResp()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		result = jceinputstream.read(result, 0, true);
		status = jceinputstream.read(status, 1, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(result, 0);
		jceoutputstream.write(status, 1);
	}

	static int cacheResult;

	public GetMMGRPluginPriorityResp(int result, int status)
	{
		this.result = result;
		this.status = status;
	}
}
