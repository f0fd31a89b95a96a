/*
 * Carries a user, a groupId and a productId, with the same layout as the category check request: a
 * required userInfo at tag 0, an optional groupId string at tag 1 and an optional productId int at
 * tag 2.
 */
package Protocol.MMGRMember;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSIssueCouponReq extends JceStruct
{
	public UserInfo userInfo;
	public String groupId;
	public int productId;

	public CSIssueCouponReq()
	{
		this.userInfo = null;

		this.groupId = "";

		this.productId = 0;
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.userInfo = ((UserInfo)inputStream.read(cache_userInfo, 0, true));
		this.groupId = inputStream.readString(1, false);
		this.productId = inputStream.read(this.productId, 2, false);
	}

	public void writeTo(JceOutputStream outputStream)
	{
		outputStream.write(this.userInfo, 0);
		// A null groupId leaves tag 1 out, while userInfo and productId are always written.
		if (this.groupId != null) {
			outputStream.write(this.groupId, 1);
		}
		outputStream.write(this.productId, 2);
	}

	static {
		cache_userInfo = new UserInfo();
	}

	public CSIssueCouponReq(UserInfo userInfo, String groupId, int productId)
	{
		this.userInfo = userInfo;
		this.groupId = groupId;
		this.productId = productId;
	}

	static UserInfo cache_userInfo;
}
