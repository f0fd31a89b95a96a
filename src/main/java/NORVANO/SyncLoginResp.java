/*
 * Holds a login response made of an int result at JCE tag 0 and five strings at tags 1 to 5, all
 * of them required. writeTo emits every field without a null check and readFrom expects all six
 * tags, so both sides must fill each field.
 */
package NORVANO;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SyncLoginResp extends JceStruct {

	static int cache_result;

	public int result;
	public String loginkey;
	public String picurl;
	public String sid;
	public String wapsid;
	public String extmsg;

	public SyncLoginResp() {
		this.result = 0;
		this.loginkey = "";
		this.picurl = "";
		this.sid = "";
		this.wapsid = "";
		this.extmsg = "";
	}

	@Override
	public void readFrom(final JceInputStream jceInputStream) {
		this.result = jceInputStream.read(this.result, 0, true);
		this.loginkey = jceInputStream.readString(1, true);
		this.picurl = jceInputStream.readString(2, true);
		this.sid = jceInputStream.readString(3, true);
		this.wapsid = jceInputStream.readString(4, true);
		this.extmsg = jceInputStream.readString(5, true);
	}

	@Override
	public void writeTo(final JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.result, 0);
		jceOutputStream.write(this.loginkey, 1);
		jceOutputStream.write(this.picurl, 2);
		jceOutputStream.write(this.sid, 3);
		jceOutputStream.write(this.wapsid, 4);
		jceOutputStream.write(this.extmsg, 5);
	}

	/**
	 * Starts from the same defaults as the no-argument constructor and then overwrites every
	 * field, so a null string argument is stored as null and passed to writeTo without a check.
	 */
	public SyncLoginResp(final int result, final String loginkey, final String picurl, final String sid, final String wapsid, final String extmsg) {
		this.result = 0;
		this.loginkey = "";
		this.picurl = "";
		this.sid = "";
		this.wapsid = "";
		this.extmsg = "";
		this.result = result;
		this.loginkey = loginkey;
		this.picurl = picurl;
		this.sid = sid;
		this.wapsid = wapsid;
		this.extmsg = extmsg;
	}
}
