/*
 * Reply with a result code, an order URL and skey; all three are required when decoding and are
 * written without null checks.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetQQVipGmUrlResp extends JceStruct {

	/**
	 * 0 - 成功
	 */
	public int result = 0;

	/**
	 * 下单地址
	 */
	public String url = "";

	public String skey = "";

	public GetQQVipGmUrlResp() {
	}

	public void readFrom(JceInputStream _is) {
		this.result = _is.read(this.result, 0, true);
		this.url = _is.readString(1, true);
		this.skey = _is.readString(2, true);
	}

	/**
	 * Unlike GetPimVipUrlResp, this writer skips no field when it is null.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(this.result, 0);
		_os.write(this.url, 1);
		_os.write(this.skey, 2);
	}

	public GetQQVipGmUrlResp(int result, String url, String skey) {
		this.result = result;
		this.url = url;
		this.skey = skey;
	}

	static int cache_result;

}
