/*
 * Request for one page of the photo list, carrying a MobileInfo, a compression flag, an update
 * time and a page offset. readFrom and writeTo map these fields to JCE tags 0 to 3 in the same
 * order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

// Referenced classes of package BELVELIA:
//            MobileInfo

public final class GetAllPhotoListPageReq extends JceStruct
{
	static MobileInfo defaultMobileInfo;
	public MobileInfo mobileInfo;
	public boolean isCompress;
	public int updateTime;
	public int pageOffset;

	public GetAllPhotoListPageReq()
	{
		mobileInfo = null;
		isCompress = false;
		updateTime = 0;
		pageOffset = 0;
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		// Tag 0 is required. Tags 1 to 3 are optional, and when one is absent its field keeps the
		// value it already holds, which the no-argument constructor sets to false or 0.
		mobileInfo = (MobileInfo)jceinputstream.read(defaultMobileInfo, 0, true);
		isCompress = jceinputstream.read(isCompress, 1, false);
		updateTime = jceinputstream.read(updateTime, 2, false);
		pageOffset = jceinputstream.read(pageOffset, 3, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(mobileInfo, 0);
		jceoutputstream.write(isCompress, 1);
		jceoutputstream.write(updateTime, 2);
		jceoutputstream.write(pageOffset, 3);
	}

	public GetAllPhotoListPageReq(MobileInfo mobileInfo, boolean isCompress, int updateTime, int pageOffset)
	{
		this.mobileInfo = mobileInfo;
		this.isCompress = isCompress;
		this.updateTime = updateTime;
		this.pageOffset = pageOffset;
	}

	static 
	{
		defaultMobileInfo = new MobileInfo();
	}
}
