/*
 * Describes one redemption code entry. The code string and EffectiveTime are required on decode,
 * while CreateTime, ExpiringTime, Name, SendTime and icon are optional. writeTo always emits the
 * code and all four long times but skips Name and icon when they are null, so those two tags can
 * be missing from the encoded form.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RedeCodeItem extends JceStruct
{
	public String code;
	public long EffectiveTime;
	public long CreateTime;
	public long ExpiringTime;
	public String Name;
	public long SendTime;
	public String icon;

	public RedeCodeItem()
	{
		this.code = "";
		this.EffectiveTime = 0L;
		this.CreateTime = 0L;
		this.ExpiringTime = 0L;

		this.Name = "";

		this.SendTime = 0L;

		this.icon = "";
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.code = inputStream.readString(0, true);
		this.EffectiveTime = inputStream.read(this.EffectiveTime, 1, true);
		// For an absent optional long tag, the stream keeps the value passed in, so decoding into
		// a freshly built item leaves CreateTime at 0.
		this.CreateTime = inputStream.read(this.CreateTime, 2, false);
		this.ExpiringTime = inputStream.read(this.ExpiringTime, 3, false);
		this.Name = inputStream.readString(4, false);
		this.SendTime = inputStream.read(this.SendTime, 5, false);
		this.icon = inputStream.readString(6, false);
	}

	public void writeTo(JceOutputStream outputStream)
	{
		outputStream.write(this.code, 0);
		outputStream.write(this.EffectiveTime, 1);
		outputStream.write(this.CreateTime, 2);
		outputStream.write(this.ExpiringTime, 3);
		if (this.Name != null) {
			outputStream.write(this.Name, 4);
		}
		outputStream.write(this.SendTime, 5);
		if (this.icon != null)
			outputStream.write(this.icon, 6);
	}

	public RedeCodeItem(String code, long effectiveTime, long createTime, long expiringTime, String name, long sendTime, String icon)
	{
		this.code = code;
		this.EffectiveTime = effectiveTime;
		this.CreateTime = createTime;
		this.ExpiringTime = expiringTime;
		this.Name = name;
		this.SendTime = sendTime;
		this.icon = icon;
	}
}
