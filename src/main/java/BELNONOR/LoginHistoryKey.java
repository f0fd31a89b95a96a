/*
 * Pairs an int key type with a string key as a small JCE struct with two optional tags;
 * LoginHistory decodes it from its own tag 0.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LoginHistoryKey extends JceStruct {

	static int cache_loginHistoryKeyType;

	public int loginHistoryKeyType;

	public String loginHistoryKey;

	public LoginHistoryKey() {
		this.loginHistoryKeyType = 0;
		this.loginHistoryKey = "";
	}

	public void readFrom(JceInputStream jceInputStream) {
		this.loginHistoryKeyType = jceInputStream.read(this.loginHistoryKeyType, 0, false);
		this.loginHistoryKey = jceInputStream.readString(1, false);
	}

	/**
	 * Tag 0 is always written, even when it is zero. Tag 1 is omitted when the key string is null,
	 * so readFrom then returns null for it.
	 */
	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.loginHistoryKeyType, 0);
		if (null != this.loginHistoryKey) {
			jceOutputStream.write(this.loginHistoryKey, 1);
		}

	}

	public LoginHistoryKey(int loginHistoryKeyType, String loginHistoryKey) {
		this.loginHistoryKeyType = 0;
		this.loginHistoryKey = "";
		this.loginHistoryKeyType = loginHistoryKeyType;
		this.loginHistoryKey = loginHistoryKey;
	}

}
