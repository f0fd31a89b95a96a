/*
 * Encodes a token request as four JCE tags: a long id, two required strings and an optional string
 * at tag 3 that is skipped on write when null.
 */
package TelvoVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Same four leading tags as the QuaveRio request, but accountId is a long here rather than a
 * String.
 */
public final class CSApplyToken extends JceStruct {

	public long accountId = 0;

	public String loginkey = "";

	public String aid = "";

	public String biz_data = "";

	public CSApplyToken() {
	}
	public CSApplyToken(long accountId, String loginkey, String aid,
			String biz_data) {
		this.accountId = accountId;
		this.loginkey = loginkey;
		this.aid = aid;
		this.biz_data = biz_data;
	}
	
	@Override
	public void readFrom(JceInputStream jceis) {
		// The long is read with the current field as the default, but tag 0 is required, so a
		// missing tag fails the read rather than keeping 0.
		accountId = jceis.read(accountId, 0, true);
		loginkey = jceis.readString(1, true);
		aid = jceis.readString(2, true);
		biz_data = jceis.readString(3, false);
	}

	
	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(accountId, 0);
		jceos.write(loginkey, 1);
		jceos.write(aid, 2);
		if (null != biz_data) {
			jceos.write(biz_data, 3);
		}
	}


}
