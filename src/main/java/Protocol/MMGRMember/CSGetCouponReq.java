/*
 * Requests a coupon for a user and a product. userInfo at tag 0 is required on decode, while
 * productId at tag 1 is optional on decode but always written.
 */
package Protocol.MMGRMember;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSGetCouponReq extends JceStruct
{
	public UserInfo userInfo;
	public int productId;

	public CSGetCouponReq()
	{
		this.userInfo = null;

		this.productId = 0;
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.userInfo = ((UserInfo)inputStream.read(cache_userInfo, 0, true));
		// If tag 1 is missing, productId keeps its prior value, which is 0 for a fresh instance.
		this.productId = inputStream.read(this.productId, 1, false);
	}

	public void writeTo(JceOutputStream outputStream)
	{
		outputStream.write(this.userInfo, 0);
		outputStream.write(this.productId, 1);
	}

	static {
		cache_userInfo = new UserInfo();
	}

	public CSGetCouponReq(UserInfo userInfo, int productId)
	{
		this.userInfo = userInfo;
		this.productId = productId;
	}

	static UserInfo cache_userInfo;
}
