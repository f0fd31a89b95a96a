/*
 * Reply carrying a result code and an order URL, both required, plus optional skey and accessToken
 * strings, in JCE tagged form.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetPimVipUrlResp extends JceStruct {

	/**
	 * 0 - 成功
	 */
	public int result = 0;

	/**
	 * 下单地址
	 */
	public String url = "";

	/**
	 * 支付token
	 */
	public String skey = "";

	public String accessToken = "";

	public GetPimVipUrlResp() {
	}

	/**
	 * Tags 0 and 1 must be present, while tags 2 and 3 may be missing.
	 */
	public void readFrom(JceInputStream _is) {
		this.result = _is.read(this.result, 0, true);
		this.url = _is.readString(1, true);
		this.skey = _is.readString(2, false);
		this.accessToken = _is.readString(3, false);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.result, 0);
		_os.write(this.url, 1);
		// Null optional strings are omitted, so the peer reads them as absent.
		if (this.skey != null) {
			_os.write(this.skey, 2);
		}
		if (this.accessToken != null) {
			_os.write(this.accessToken, 3);
		}
	}

	public GetPimVipUrlResp(int result, String url, String skey, String accessToken) {
		this.result = result;
		this.url = url;
		this.skey = skey;
		this.accessToken = accessToken;
	}

	static int cache_result;

}
