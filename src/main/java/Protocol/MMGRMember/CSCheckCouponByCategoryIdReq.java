/*
 * Asks about coupons for a scene and a product on behalf of an MMGRMember user. userInfo at tag 0
 * is required on decode, while sceneId and productId at tags 1 and 2 are optional.
 */
package Protocol.MMGRMember;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSCheckCouponByCategoryIdReq extends JceStruct
{
	public UserInfo userInfo;
	public String sceneId;
	public int productId;

	public CSCheckCouponByCategoryIdReq()
	{
		this.userInfo = null;

		this.sceneId = "";

		this.productId = 0;
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.userInfo = ((UserInfo)inputStream.read(cache_userInfo, 0, true));
		this.sceneId = inputStream.readString(1, false);
		this.productId = inputStream.read(this.productId, 2, false);
	}

	public void writeTo(JceOutputStream outputStream)
	{
		// userInfo is written with no null check, so it must be set before encoding; sceneId is
		// skipped when null, and productId is always written.
		outputStream.write(this.userInfo, 0);
		if (this.sceneId != null) {
			outputStream.write(this.sceneId, 1);
		}
		outputStream.write(this.productId, 2);
	}

	static {
		cache_userInfo = new UserInfo();
	}

	public CSCheckCouponByCategoryIdReq(UserInfo userInfo, String sceneId, int productId)
	{
		this.userInfo = userInfo;
		this.sceneId = sceneId;
		this.productId = productId;
	}

	static UserInfo cache_userInfo;
}
