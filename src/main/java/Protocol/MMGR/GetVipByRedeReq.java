/*
 * Carries a redemption code and a member's UserInfo as a JCE struct. writeTo emits the code at tag
 * 0 and the user at tag 1, and readFrom decodes both as required fields in that same tag order.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetVipByRedeReq extends JceStruct
{
	public String redeCode;
	public Protocol.MMGRMember.UserInfo userInfo;

	public GetVipByRedeReq() {
		this.redeCode = "";
		this.userInfo = null;
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.redeCode = inputStream.readString(0, true);
		// The static cache_userInfo instance is not filled in here; it only tells the stream which
		// struct type to decode at tag 1.
		this.userInfo = ((Protocol.MMGRMember.UserInfo)inputStream.read(cache_userInfo, 1, true));
	}

	public void writeTo(JceOutputStream outputStream)
	{
		outputStream.write(this.redeCode, 0);
		outputStream.write(this.userInfo, 1);
	}

	static {
		cache_userInfo = new Protocol.MMGRMember.UserInfo();
	}

	public GetVipByRedeReq(String redeCode, Protocol.MMGRMember.UserInfo userInfo)
	{
		this.redeCode = redeCode;
		this.userInfo = userInfo;
	}

	static Protocol.MMGRMember.UserInfo cache_userInfo;
}
