/*
 * Reply with a return code and two long values, oUin and uUin, all required at tags 0 to 2 in JCE
 * tagged form.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetUinResp extends JceStruct {

	public int ret = 0;

	public long oUin = 0L;

	public long uUin = 0L;

	public GetUinResp() {
	}

	/**
	 * Decoding fails if any tag is missing; the long fields are passed as defaults, so the stream
	 * reads them with long width.
	 */
	public void readFrom(JceInputStream _is) {
		this.ret = _is.read(this.ret, 0, true);
		this.oUin = _is.read(this.oUin, 1, true);
		this.uUin = _is.read(this.uUin, 2, true);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.ret, 0);
		_os.write(this.oUin, 1);
		_os.write(this.uUin, 2);
	}

	public GetUinResp(int ret, long oUin, long uUin) {
		this.ret = ret;
		this.oUin = oUin;
		this.uUin = uUin;
	}

	static int cache_ret;

}
