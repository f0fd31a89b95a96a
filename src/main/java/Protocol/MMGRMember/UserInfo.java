/*
 * Identifies a member account for the MMGRMember requests. platformType, accountId and loginKey at
 * tags 0 to 2 are required on decode. The other eleven fields at tags 3 to 13 are optional: WeChat
 * and open QQ identifiers, productId, accountType, qq, skey and two tokens. readFrom and writeTo
 * walk the tags in the same ascending order. Among the optional fields, writeTo skips only null
 * strings, so the int fields always appear.
 */
package Protocol.MMGRMember;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserInfo extends JceStruct
{
	static int cache_accountType;
	static int cache_platformType;
	static int cache_productId;

	public int platformType;

	/**
	 * Held as a long at tag 1. Because the tag is required, decoding a message without it makes
	 * the stream raise an error instead of keeping the current value.
	 */
	public long accountId;

	public String loginKey;
	public String wechatOpenId;
	public String wechatUnionId;
	public int productId;
	public int accountType;
	public String openQQOpenId;
	public String openQQUnionId;
	public String openQQopenKey;
	public String qq;
	public String skey;
	public String accessToken;
	public String refreshToken;

	public UserInfo()
	{
		this.platformType = 0;

		this.accountId = 0L;

		this.loginKey = "";

		this.wechatOpenId = "";

		this.wechatUnionId = "";

		this.productId = 0;

		this.accountType = 0;

		this.openQQOpenId = "";

		this.openQQUnionId = "";

		this.openQQopenKey = "";

		this.qq = "";

		this.skey = "";

		this.accessToken = "";

		this.refreshToken = "";
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.platformType = inputStream.read(this.platformType, 0, true);

		this.accountId = inputStream.read(this.accountId, 1, true);

		this.loginKey = inputStream.readString(2, true);

		this.wechatOpenId = inputStream.readString(3, false);

		this.wechatUnionId = inputStream.readString(4, false);

		// productId and accountType are optional ints; an absent tag keeps the value held before
		// decoding, which is 0 for a fresh instance.
		this.productId = inputStream.read(this.productId, 5, false);

		this.accountType = inputStream.read(this.accountType, 6, false);

		this.openQQOpenId = inputStream.readString(7, false);

		this.openQQUnionId = inputStream.readString(8, false);

		this.openQQopenKey = inputStream.readString(9, false);

		this.qq = inputStream.readString(10, false);

		this.skey = inputStream.readString(11, false);

		this.accessToken = inputStream.readString(12, false);

		this.refreshToken = inputStream.readString(13, false);
	}

	public void writeTo(JceOutputStream outputStream)
	{
		outputStream.write(this.platformType, 0);

		outputStream.write(this.accountId, 1);

		// loginKey is written without a null check, matching its required tag, so it must be
		// non-null before encoding; the strings that follow are guarded and dropped when null.
		outputStream.write(this.loginKey, 2);
		if (this.wechatOpenId != null) {
			outputStream.write(this.wechatOpenId, 3);
		}
		if (this.wechatUnionId != null) {
			outputStream.write(this.wechatUnionId, 4);
		}
		// productId and accountType are written even when 0, so a receiver always sees tags 5 and
		// 6 from this encoder.
		outputStream.write(this.productId, 5);

		outputStream.write(this.accountType, 6);
		if (this.openQQOpenId != null) {
			outputStream.write(this.openQQOpenId, 7);
		}
		if (this.openQQUnionId != null) {
			outputStream.write(this.openQQUnionId, 8);
		}
		if (this.openQQopenKey != null) {
			outputStream.write(this.openQQopenKey, 9);
		}
		if (this.qq != null) {
			outputStream.write(this.qq, 10);
		}
		if (this.skey != null) {
			outputStream.write(this.skey, 11);
		}
		if (this.accessToken != null) {
			outputStream.write(this.accessToken, 12);
		}
		if (this.refreshToken != null)
			outputStream.write(this.refreshToken, 13);
	}

	/**
	 * Assigns all fourteen fields as given. A null optional string passed here is later left out
	 * by writeTo, while loginKey has no such check.
	 */
	public UserInfo(int platformType, long accountId, String loginKey, String wechatOpenId, String wechatUnionId, int productId, int accountType, String openQQOpenId, String openQQUnionId, String openQQopenKey, String qq, String skey, String accessToken, String refreshToken)
	{
		this.platformType = platformType;
		this.accountId = accountId;
		this.loginKey = loginKey;
		this.wechatOpenId = wechatOpenId;
		this.wechatUnionId = wechatUnionId;
		this.productId = productId;
		this.accountType = accountType;
		this.openQQOpenId = openQQOpenId;
		this.openQQUnionId = openQQUnionId;
		this.openQQopenKey = openQQopenKey;
		this.qq = qq;
		this.skey = skey;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}
}
