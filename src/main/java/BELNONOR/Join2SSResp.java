/*
 * Carries a reply made of a status code and a master's nickname, head URL and expiry time, encoded
 * as a tagged JCE struct. Tag 0 is required and tags 1 to 3 are optional.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Join2SSResp extends JceStruct {

	static int cache_iRet;

	public int iRet = 0;

	public String masterNickName = "";

	public String masterHeadUrl = "";

	public long masterExpireTime = 0L;

	public Join2SSResp() {
	}

	/**
	 * Only tag 0 is required, so a missing iRet makes the read fail. An absent tag 3 leaves
	 * masterExpireTime at its current value, and an absent string tag yields null.
	 */
	public void readFrom(JceInputStream jceInputStream) {
		this.iRet = jceInputStream.read(this.iRet, 0, true);
		this.masterNickName = jceInputStream.readString(1, false);
		this.masterHeadUrl = jceInputStream.readString(2, false);
		this.masterExpireTime = jceInputStream.read(this.masterExpireTime, 3, false);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.iRet, 0);
		if (null != this.masterNickName) {
			jceOutputStream.write(this.masterNickName, 1);
		}
		if (null != this.masterHeadUrl) {
			jceOutputStream.write(this.masterHeadUrl, 2);
		}
		jceOutputStream.write(this.masterExpireTime, 3);
	}

	public Join2SSResp(int iRet, String masterNickName, String masterHeadUrl, long masterExpireTime) {
		this.iRet = iRet;
		this.masterNickName = masterNickName;
		this.masterHeadUrl = masterHeadUrl;
		this.masterExpireTime = masterExpireTime;
	}
}
