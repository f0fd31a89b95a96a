/*
 * Request wrapping a single MobileInfo, which readFrom requires at JCE tag 0 and writeTo writes to
 * the same tag.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

// Referenced classes of package BELVELIA:
//            MobileInfo

public final class GetCosSignConfigReq extends JceStruct
{
	static MobileInfo defaultMobileInfo;
	public MobileInfo mobileInfo;

	public GetCosSignConfigReq()
	{
		mobileInfo = null;
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		mobileInfo = (MobileInfo)jceinputstream.read(defaultMobileInfo, 0, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(mobileInfo, 0);
	}

	public GetCosSignConfigReq(MobileInfo mobileInfo)
	{
		this.mobileInfo = mobileInfo;
	}

	static 
	{
		// Template instance that tells the reader which struct type to decode at tag 0.
		defaultMobileInfo = new MobileInfo();
	}
}
