/*
 * Identifies a user by a required mmgrId at tag 0. Optional QQ and WeChat open ids, union ids and
 * access keys sit at tags 1 to 6, and a loginKey sits at tag 7. readFrom reads the tags in the
 * same ascending order that writeTo writes them.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserInfo extends JceStruct
{
	public String mmgrId;
	public String qqOpenId;
	public String qqUnionId;
	public String qqAccessKey;
	public String wxOpenId;
	public String wxUnionId;
	public String wxAccessKey;
	public String loginKey;

	public UserInfo()
	{
		this.mmgrId = "";
		this.qqOpenId = "";
		this.qqUnionId = "";
		this.qqAccessKey = "";
		this.wxOpenId = "";
		this.wxUnionId = "";
		this.wxAccessKey = "";
		this.loginKey = "";
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.mmgrId = inputStream.readString(0, true);
		this.qqOpenId = inputStream.readString(1, false);
		this.qqUnionId = inputStream.readString(2, false);
		this.qqAccessKey = inputStream.readString(3, false);
		this.wxOpenId = inputStream.readString(4, false);
		this.wxUnionId = inputStream.readString(5, false);
		this.wxAccessKey = inputStream.readString(6, false);
		this.loginKey = inputStream.readString(7, false);
	}

	public void writeTo(JceOutputStream outputStream)
	{
		// mmgrId is written without a null check, so it must be set before encoding. Tags 1 to 7
		// are each left out when their string is null.
		outputStream.write(this.mmgrId, 0);
		if (this.qqOpenId != null) {
			outputStream.write(this.qqOpenId, 1);
		}
		if (this.qqUnionId != null) {
			outputStream.write(this.qqUnionId, 2);
		}
		if (this.qqAccessKey != null) {
			outputStream.write(this.qqAccessKey, 3);
		}
		if (this.wxOpenId != null) {
			outputStream.write(this.wxOpenId, 4);
		}
		if (this.wxUnionId != null) {
			outputStream.write(this.wxUnionId, 5);
		}
		if (this.wxAccessKey != null) {
			outputStream.write(this.wxAccessKey, 6);
		}
		if (this.loginKey != null)
			outputStream.write(this.loginKey, 7);
	}
}
