/*
 * Bundles a string with two ints as a JCE struct under tags 0, 1 and 2, all required on read.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class skeyStruct extends JceStruct
{
	public String skey = "";

	public int appId = 0;

	public int domainId = 0;

	public skeyStruct()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		// Tag numbers here and in writeTo must stay identical, since the stream matches values by
		// tag, not by field position.
		this.skey = jceinputstream.readString(0, true);
		this.appId = jceinputstream.read(this.appId, 1, true);
		this.domainId = jceinputstream.read(this.domainId, 2, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(this.skey, 0);
		jceoutputstream.write(this.appId, 1);
		jceoutputstream.write(this.domainId, 2);
	}

	public skeyStruct(String skey, int appId, int domainId)
	{
		this.skey = skey;
		this.appId = appId;
		this.domainId = domainId;
	}

}
