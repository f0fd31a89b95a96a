/*
 * Holds one login record as a JCE struct: a timestamp, a login type, a UIN and four strings, under
 * seven tags numbered 0 to 6 that are all optional.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LoginHistoryEntry extends JceStruct {

	static int cache_loginType;

	public long timestamp;

	public int loginType;

	public long UIN;

	public String imei;

	public String imsi;

	public String guid;

	public String lc;

	public LoginHistoryEntry() {
		this.timestamp = 0L;
		this.loginType = 0;
		this.UIN = 0L;
		this.imei = "";
		this.imsi = "";
		this.guid = "";
		this.lc = "";
	}

	/**
	 * Every tag is optional. A missing numeric tag keeps the field's current value, which is zero
	 * after the no-argument constructor, while a missing string tag yields null.
	 */
	public void readFrom(JceInputStream jceInputStream) {
		this.timestamp = jceInputStream.read(this.timestamp, 0, false);
		this.loginType = jceInputStream.read(this.loginType, 1, false);
		this.UIN = jceInputStream.read(this.UIN, 2, false);
		this.imei = jceInputStream.readString(3, false);
		this.imsi = jceInputStream.readString(4, false);
		this.guid = jceInputStream.readString(5, false);
		this.lc = jceInputStream.readString(6, false);
	}

	/**
	 * The three numeric fields are always written, and each string only when it is non-null. A
	 * null string that was read back from an absent tag therefore round-trips as an absent tag
	 * again.
	 */
	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.timestamp, 0);
		jceOutputStream.write(this.loginType, 1);
		jceOutputStream.write(this.UIN, 2);
		if (null != this.imei) {
			jceOutputStream.write(this.imei, 3);
		}

		if (null != this.imsi) {
			jceOutputStream.write(this.imsi, 4);
		}

		if (null != this.guid) {
			jceOutputStream.write(this.guid, 5);
		}

		if (null != this.lc) {
			jceOutputStream.write(this.lc, 6);
		}

	}

	public LoginHistoryEntry(long timestamp, int loginType, long UIN, String imei, String imsi, String guid, String lc) {
		this.timestamp = 0L;
		this.loginType = 0;
		this.UIN = 0L;
		this.imei = "";
		this.imsi = "";
		this.guid = "";
		this.lc = "";
		this.timestamp = timestamp;
		this.loginType = loginType;
		this.UIN = UIN;
		this.imei = imei;
		this.imsi = imsi;
		this.guid = guid;
		this.lc = lc;
	}

}
