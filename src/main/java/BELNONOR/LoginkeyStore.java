/*
 * Stores a loginkey string, an int expireTime and an optional skey as a JCE struct;
 * OpenIdToLoginkey keeps a list of these.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LoginkeyStore extends JceStruct {

	public String loginkey = "";

	public int expireTime = 0;

	public String skey = "";

	public LoginkeyStore() {
	}

	/**
	 * Tags 0 and 1 are required, so the read fails if either is missing. Tag 2 is optional and
	 * comes back null when absent.
	 */
	public void readFrom(JceInputStream jceInputStream) {
		this.loginkey = jceInputStream.readString(0, true);
		this.expireTime = jceInputStream.read(this.expireTime, 1, true);
		this.skey = jceInputStream.readString(2, false);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.loginkey, 0);
		jceOutputStream.write(this.expireTime, 1);
		if (null != this.skey) {
			jceOutputStream.write(this.skey, 2);
		}

	}

	public LoginkeyStore(String loginkey, int expireTime, String skey) {
		this.loginkey = "";
		this.expireTime = 0;
		this.skey = "";
		this.loginkey = loginkey;
		this.expireTime = expireTime;
		this.skey = skey;
	}

}
