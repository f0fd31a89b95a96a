/*
 * Carries a login response as a JCE struct in which all seven tags are required: a result code,
 * loginType, mmgrLoginSubtype, a loginKey string, a UIN, and the wxOpenId and wxUnionId strings.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MMGRLoginResp extends JceStruct {

	static int cache_result;

	static int cache_mmgrLoginSubtype;

	public int result;

	public int loginType;

	public int mmgrLoginSubtype;

	public String loginKey;

	public long UIN;

	public String wxOpenId;

	public String wxUnionId;

	/**
	 * loginType starts at 5 rather than zero. Because readFrom reads tag 1 as required, that
	 * default survives only in objects that are built and written, not in decoded ones.
	 */
	public MMGRLoginResp() {
		this.result = 0;
		this.loginType = 5;
		this.mmgrLoginSubtype = 0;
		this.loginKey = "";
		this.UIN = 0L;
		this.wxOpenId = "";
		this.wxUnionId = "";
	}

	/**
	 * Reads tags 0 to 6 in order, all required, so a stream missing any field fails instead of
	 * keeping a constructor default.
	 */
	public void readFrom(JceInputStream jceInputStream) {
		this.result = jceInputStream.read(this.result, 0, true);
		this.loginType = jceInputStream.read(this.loginType, 1, true);
		this.mmgrLoginSubtype = jceInputStream.read(this.mmgrLoginSubtype, 2, true);
		this.loginKey = jceInputStream.readString(3, true);
		this.UIN = jceInputStream.read(this.UIN, 4, true);
		this.wxOpenId = jceInputStream.readString(5, true);
		this.wxUnionId = jceInputStream.readString(6, true);
	}

	/**
	 * Writes all seven fields unconditionally to match the required reads.
	 */
	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.result, 0);
		jceOutputStream.write(this.loginType, 1);
		jceOutputStream.write(this.mmgrLoginSubtype, 2);
		jceOutputStream.write(this.loginKey, 3);
		jceOutputStream.write(this.UIN, 4);
		jceOutputStream.write(this.wxOpenId, 5);
		jceOutputStream.write(this.wxUnionId, 6);
	}

	public MMGRLoginResp(int result, int loginType, int mmgrLoginSubtype, String loginKey, long UIN, String wxOpenId, String wxUnionId) {
		this.result = 0;
		this.loginType = 5;
		this.mmgrLoginSubtype = 0;
		this.loginKey = "";
		this.UIN = 0L;
		this.wxOpenId = "";
		this.wxUnionId = "";
		this.result = result;
		this.loginType = loginType;
		this.mmgrLoginSubtype = mmgrLoginSubtype;
		this.loginKey = loginKey;
		this.UIN = UIN;
		this.wxOpenId = wxOpenId;
		this.wxUnionId = wxUnionId;
	}
}
