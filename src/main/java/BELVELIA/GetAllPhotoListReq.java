/*
 * Request for the full photo list, serialising a MobileInfo, a compression flag and an update time
 * to JCE tags 0, 1 and 2. readFrom and writeTo use the same tag order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

// Referenced classes of package BELVELIA:
//            MobileInfo

public final class GetAllPhotoListReq extends JceStruct
{
	static MobileInfo defaultMobileInfo;
	public MobileInfo mobileInfo;
	public boolean isCompress;
	public int updateTime;

	public GetAllPhotoListReq()
	{
		mobileInfo = null;
		isCompress = false;
		updateTime = 0;
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		// Only tag 0 is required. If isCompress or updateTime is absent, the value passed in is
		// kept, which is false or 0 after default construction.
		mobileInfo = (MobileInfo)jceinputstream.read(defaultMobileInfo, 0, true);
		isCompress = jceinputstream.read(isCompress, 1, false);
		updateTime = jceinputstream.read(updateTime, 2, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(mobileInfo, 0);
		jceoutputstream.write(isCompress, 1);
		jceoutputstream.write(updateTime, 2);
	}

	public GetAllPhotoListReq(MobileInfo mobileInfo, boolean isCompress, int updateTime)
	{
		this.mobileInfo = mobileInfo;
		this.isCompress = isCompress;
		this.updateTime = updateTime;
	}

	static 
	{
		defaultMobileInfo = new MobileInfo();
	}
}
