/*
 * Returns a result code at tag 0 and a result_info string at tag 1. Both are optional on decode,
 * and result_info is written only when it is not null.
 */
package Protocol.MMGRMember;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SCIssueCouponResp extends JceStruct
{
	public int retCode;
	public String result_info;

	public SCIssueCouponResp()
	{
		this.retCode = 0;

		this.result_info = "";
	}

	/**
	 * Gives a fresh instance with retCode 0 and an empty result_info.
	 */
	public JceStruct newInit()
	{
		return new SCIssueCouponResp();
	}
	public void readFrom(JceInputStream inputStream) {
		this.retCode = inputStream.read(this.retCode, 0, false);
		this.result_info = inputStream.readString(1, false);
	}
	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(this.retCode, 0);

		if (this.result_info != null)
			outputStream.write(this.result_info, 1);
	}
}
