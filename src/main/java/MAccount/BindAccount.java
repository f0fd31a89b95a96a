/*
 * Describes one bound account as five JCE tags: an int type and an account string that must be
 * present, then three optional strings. SCSPLogin decodes a list of these from its tag 3.
 */
package MAccount;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BindAccount extends JceStruct {

	static int cachedBindAccountType;
	public int bindAccountType = 0;

	public String bindAccount = "";

	public String nickname = "";

	public String uid = "";
	
	public String hid = "";

	public BindAccount() {
	}

	public BindAccount(int bindAccountType, String bindAccount, String nickname, String uid, String hid) {
		this.bindAccountType = bindAccountType;
		this.bindAccount = bindAccount;
		this.nickname = nickname;
		this.uid = uid;
		this.hid = hid;
	}
	
	@Override
	public void readFrom(JceInputStream jceis) {
		// Tags are read in ascending order because the decoder scans the stream forward to each
		// one.
		bindAccountType = jceis.read(bindAccountType, 0, true);
		bindAccount = jceis.readString(1, true);
		nickname = jceis.readString(2, false);
		uid = jceis.readString(3, false);
		hid = jceis.readString(4, false);
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(bindAccountType, 0);
		jceos.write(bindAccount, 1);
		if (null != nickname) {
			jceos.write(nickname, 2);
		}
		if (null != uid) {
			jceos.write(uid, 3);
		}
		if (null != hid) {
			jceos.write(hid, 4);
		}
	}


}
