/*
 * Answers the VIP purchase report with one required int result at tag 0.
 */
package Protocol.MMGRMember;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SCBuyVipReportResp extends JceStruct
{
	public int ret;

	public SCBuyVipReportResp()
	{
		this.ret = 0;
	}

	/**
	 * Returns a blank instance with ret 0, independent of this object.
	 */
	public JceStruct newInit()
	{
		return new SCBuyVipReportResp();
	}
	public void readFrom(JceInputStream inputStream) {
		this.ret = inputStream.read(this.ret, 0, true);
	}
	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(this.ret, 0);
	}
}
