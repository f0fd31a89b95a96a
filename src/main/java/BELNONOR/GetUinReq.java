/*
 * Request carrying an open-platform openId and unionId as required strings at JCE tags 0 and 1.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetUinReq extends JceStruct {

	/**
	 * 开放平台openid
	 */
	public String openId = "";

	/**
	 * 开放平台unionId
	 */
	public String unionId = "";

	public GetUinReq() {
	}

	public void readFrom(JceInputStream _is) {
		this.openId = _is.readString(0, true);
		this.unionId = _is.readString(1, true);
	}

	/**
	 * Both strings are written without null checks, and readFrom fails if either tag is missing.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(this.openId, 0);
		_os.write(this.unionId, 1);
	}

	public GetUinReq(String openId, String unionId) {
		this.openId = openId;
		this.unionId = unionId;
	}

}
