/*
 * Wraps a single Comm value at tag 0 for the payment configuration request and encodes and decodes
 * it in JCE tagged form.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 支付信息请求
 */
public final class GetPayConfigReq extends JceStruct {

	public Comm comm = null;

	public GetPayConfigReq() {
	}

	public void readFrom(JceInputStream _is) {
		// Tag 0 is required; cache_comm only supplies the type to decode into.
		this.comm = (Comm) _is.read(cache_comm, 0, true);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.comm, 0);
	}

	public GetPayConfigReq(Comm comm) {
		this.comm = comm;
	}

	static Comm cache_comm = new Comm();
}
