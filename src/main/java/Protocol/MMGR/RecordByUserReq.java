/*
 * Asks for records tied to a user and a product. The MMGRMember UserInfo goes at tag 0 and the int
 * product id at tag 1, both required when decoding and written in that same order.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RecordByUserReq extends JceStruct
{
	/**
	 * Fully qualified because the same-package UserInfo would otherwise be picked, and its field
	 * layout differs.
	 */
	public Protocol.MMGRMember.UserInfo userInfo;
	public int productId;

	public RecordByUserReq()
	{
		this.userInfo = null;
		this.productId = 0;
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.userInfo = ((Protocol.MMGRMember.UserInfo)inputStream.read(cache_userInfo, 0, true));
		this.productId = inputStream.read(this.productId, 1, true);
	}

	public void writeTo(JceOutputStream outputStream)
	{
		outputStream.write(this.userInfo, 0);
		outputStream.write(this.productId, 1);
	}

	static {
		cache_userInfo = new Protocol.MMGRMember.UserInfo();
	}

	public RecordByUserReq(Protocol.MMGRMember.UserInfo userInfo, int productId)
	{
		this.userInfo = userInfo;
		this.productId = productId;
	}

	static Protocol.MMGRMember.UserInfo cache_userInfo;
}
