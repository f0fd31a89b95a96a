/*
 * Holds an int and five strings as a JCE struct, each bound to a fixed tag from 0 to 5 that
 * readFrom and writeTo must keep in step.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WxUinAllocateReq extends JceStruct
{
	static int productCache;

	public int product = 0;

	public String openId = "";

	public String unionId = "";

	public String imei = "";

	public String lc = "";

	public String guid = "";

	public WxUinAllocateReq()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		// All six tags are read as required, so input lacking any of them fails to decode rather
		// than keeping the defaults, and the tag numbers must match the peer's encoding.
		this.product = jceinputstream.read(this.product, 0, true);
		this.openId = jceinputstream.readString(1, true);
		this.unionId = jceinputstream.readString(2, true);
		this.imei = jceinputstream.readString(3, true);
		this.lc = jceinputstream.readString(4, true);
		this.guid = jceinputstream.readString(5, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(this.product, 0);
		jceoutputstream.write(this.openId, 1);
		jceoutputstream.write(this.unionId, 2);
		jceoutputstream.write(this.imei, 3);
		jceoutputstream.write(this.lc, 4);
		jceoutputstream.write(this.guid, 5);
	}

	public WxUinAllocateReq(int product, String openId, String unionId, String imei, String lc, String guid)
	{
		this.product = product;
		this.openId = openId;
		this.unionId = unionId;
		this.imei = imei;
		this.lc = lc;
		this.guid = guid;
	}

}
