/*
 * Returns a result code at tag 0 and a MidasCouponMpInfo struct at tag 1; both are optional on
 * decode.
 */
package Protocol.MMGRMember;

import Protocol.MMGR_MC.MidasCouponMpInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SCGetCouponResp extends JceStruct
{
	public int retCode;
	public MidasCouponMpInfo mp_info;

	public SCGetCouponResp()
	{
		this.retCode = 0;

		this.mp_info = null;
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.retCode = inputStream.read(this.retCode, 0, false);
		// cache_mp_info, built in the static block, serves as the type template for the struct
		// decoded at tag 1.
		this.mp_info = ((MidasCouponMpInfo)inputStream.read(cache_mp_info, 1, false));
	}

	public void writeTo(JceOutputStream outputStream)
	{
		outputStream.write(this.retCode, 0);

		// A null mp_info is skipped, so a response may carry only retCode.
		if (this.mp_info != null)
			outputStream.write(this.mp_info, 1);
	}

	static {
		cache_mp_info = new MidasCouponMpInfo();
	}

	public SCGetCouponResp(int retCode, MidasCouponMpInfo mp_info)
	{
		this.retCode = retCode;
		this.mp_info = mp_info;
	}

	static int cache_retCode;
	static MidasCouponMpInfo cache_mp_info;
}
