/*
 * Returns a result code and a list of ConponConfigure entries. Both are optional on decode;
 * retCode is always written, and the list is left out when null.
 */
package Protocol.MMGRMember;

import Protocol.MMGR_MC.ConponConfigure;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SCCheckCouponByCategoryIdResp extends JceStruct
{
	/**
	 * Holds one blank ConponConfigure, added in the static block, so the stream knows which
	 * element type to decode at tag 1.
	 */
	static ArrayList<ConponConfigure> cache_groupIdVec = new ArrayList<ConponConfigure>();

	public int retCode;
	public ArrayList<ConponConfigure> groupIdVec;

	public SCCheckCouponByCategoryIdResp()
	{
		this.retCode = 0;

		this.groupIdVec = null;
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.retCode = inputStream.read(this.retCode, 0, false);
		// If tag 1 is absent, the list keeps its prior value, which is null for an instance built
		// by the no-argument constructor.
		this.groupIdVec = ((ArrayList)inputStream.read(cache_groupIdVec, 1, false));
	}

	public void writeTo(JceOutputStream outputStream)
	{
		outputStream.write(this.retCode, 0);
		if (this.groupIdVec != null)
			outputStream.write(this.groupIdVec, 1);
	}

	static {
		cache_groupIdVec.add(new ConponConfigure());
	}

	public SCCheckCouponByCategoryIdResp(int retCode, ArrayList<ConponConfigure> groupIdVec)
	{
		this.retCode = retCode;
		this.groupIdVec = groupIdVec;
	}

	static int cache_retCode;
}
