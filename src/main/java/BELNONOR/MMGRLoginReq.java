/*
 * Carries a login request as a JCE struct with tags 0 to 4: mmgrAuthCode, lc and imei are required
 * strings, and guid and imsi are optional ones.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MMGRLoginReq extends JceStruct {

	public String mmgrAuthCode;

	public String lc;

	public String imei;

	public String guid;

	public String imsi;

	public MMGRLoginReq() {
		this.mmgrAuthCode = "";
		this.lc = "";
		this.imei = "";
		this.guid = "";
		this.imsi = "";
	}

	/**
	 * A missing tag among 0 to 2 fails the read, while absent tags 3 and 4 leave guid and imsi
	 * null.
	 */
	public void readFrom(JceInputStream jceInputStream) {
		this.mmgrAuthCode = jceInputStream.readString(0, true);
		this.lc = jceInputStream.readString(1, true);
		this.imei = jceInputStream.readString(2, true);
		this.guid = jceInputStream.readString(3, false);
		this.imsi = jceInputStream.readString(4, false);
	}

	/**
	 * The three required strings are written without a null check; the optional pair is skipped
	 * when null.
	 */
	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.mmgrAuthCode, 0);
		jceOutputStream.write(this.lc, 1);
		jceOutputStream.write(this.imei, 2);
		if (null != this.guid) {
			jceOutputStream.write(this.guid, 3);
		}

		if (null != this.imsi) {
			jceOutputStream.write(this.imsi, 4);
		}

	}

	public MMGRLoginReq(String mmgrAuthCode, String lc, String imei, String guid, String imsi) {
		this.mmgrAuthCode = "";
		this.lc = "";
		this.imei = "";
		this.guid = "";
		this.imsi = "";
		this.mmgrAuthCode = mmgrAuthCode;
		this.lc = lc;
		this.imei = imei;
		this.guid = guid;
		this.imsi = imsi;
	}

}
