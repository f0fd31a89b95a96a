/*
 * Pairs a retry count with an error code in a JCE struct, using tags 0 and 1 for both writing and
 * required reading.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PacketModInfo extends JceStruct
{
	public int reTryTime;
	public int errCode;

	public PacketModInfo()
	{
		this.reTryTime = 0;
		this.errCode = 0;
	}
	public PacketModInfo(int reTryTime, int errCode)
	{
		this.reTryTime = reTryTime;
		this.errCode = errCode;
	}
	public void writeTo(JceOutputStream $output)
	{
		$output.write(this.reTryTime, 0);
		$output.write(this.errCode, 1);
	}

	public void readFrom(JceInputStream $input)
	{
		this.reTryTime = $input.read(this.reTryTime, 0, true);
		this.errCode = $input.read(this.errCode, 1, true);
	}
}
