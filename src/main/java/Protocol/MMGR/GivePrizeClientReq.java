/*
 * Pairs a user with a prize id: the user goes at tag 0 and the prize id at tag 1, both written
 * unconditionally and both required on decode.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GivePrizeClientReq extends JceStruct
{
	/**
	 * This is the MMGR package's own UserInfo, keyed by mmgrId, unlike GetVipByRedeReq and
	 * RecordByUserReq, which name the MMGRMember type.
	 */
	public UserInfo userInfo;
	public String prizeId;

	public GivePrizeClientReq()
	{
		this.userInfo = null;
		this.prizeId = "";
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.userInfo = ((UserInfo)inputStream.read(cache_userInfo, 0, true));
		this.prizeId = inputStream.readString(1, true);
	}

	public void writeTo(JceOutputStream outputStream)
	{
		outputStream.write(this.userInfo, 0);
		outputStream.write(this.prizeId, 1);
	}

	static {
		cache_userInfo = new UserInfo();
	}

	static UserInfo cache_userInfo;
}
