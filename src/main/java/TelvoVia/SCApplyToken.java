/*
 * Carries a reply with a required int result at tag 0 and an optional token string at tag 1,
 * written only when it is non-null.
 */
package TelvoVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SCApplyToken extends JceStruct {

	static int cachedRet;
	public int ret = 0;

	public String token = "";

	public SCApplyToken() {
	}
	public SCApplyToken(int ret, String token) {
		this.ret = ret;
		this.token = token;
	}
	
	@Override
	public void readFrom(JceInputStream jceis) {
		ret = jceis.read(ret, 0, true);
		token = jceis.readString(1, false);
	}

	
	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(ret, 0);
		if (null != token) {
			jceos.write(token, 1);
		}
	}


}
