/*
 * Encodes a token request as seven JCE tags: three required strings for tags 0 to 2, then optional
 * strings at 3, 4 and 6 and an optional int at 5.
 */
package QuaveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSApplyToken extends JceStruct {

	public String accountId = "";

	public String loginkey = "";

	public String aid = "";

	public String biz_data = "";

	public String account = "";

	/**
	 * An absent tag 5 on read leaves type at its prior value; on write the int takes the smallest
	 * width that holds it, so 0 costs just one head byte.
	 */
	public int type = 0;

	public String imei = "";

	public CSApplyToken() {
	}
	public CSApplyToken(String accountId, String loginkey, String aid,
			String biz_data, String account, int type, String imei) {
		this.accountId = accountId;
		this.loginkey = loginkey;
		this.aid = aid;
		this.biz_data = biz_data;
		this.account = account;
		this.type = type;
		this.imei = imei;
	}
	@Override
	public void readFrom(JceInputStream jceis) {
		// Reads run in ascending tag order because the decoder scans forward through the stream.
		accountId = jceis.readString(0, true);
		loginkey = jceis.readString(1, true);
		aid = jceis.readString(2, true);
		biz_data = jceis.readString(3, false);
		account = jceis.readString(4, false);
		type = jceis.read(type, 5, false);
		imei = jceis.readString(6, false);
	}
	
	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(accountId, 0);
		jceos.write(loginkey, 1);
		jceos.write(aid, 2);
		// Only the optional tags 3, 4 and 6 are null-checked. All other tags are always written.
		if (null != biz_data) {
			jceos.write(biz_data, 3);
		}
		if (null != account) {
			jceos.write(account, 4);
		}
		jceos.write(type, 5);
		if (null != imei) {
			jceos.write(imei, 6);
		}
	}


}
