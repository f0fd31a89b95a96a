/*
 * Request struct that carries only the device info under required tag 0, decoded and encoded
 * symmetrically by readFrom and writeTo.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetRecycleReq extends JceStruct {

	/**
	 * Shared prototype that tells read which struct type tag 0 holds.
	 */
	static MobileInfo cache_mobileInfo = new MobileInfo();

	public MobileInfo mobileInfo = null;

	public GetRecycleReq() {
	}

	public void readFrom(JceInputStream jceinputstream) {
		mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo, 0, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(mobileInfo, 0);
	}

	public GetRecycleReq(MobileInfo mobileinfo) {
		this.mobileInfo = mobileinfo;
	}
}
