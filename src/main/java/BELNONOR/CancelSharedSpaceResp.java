/*
 * Holds the int result of a cancel-shared-space request at JCE tag 0, required on read and always
 * written.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CancelSharedSpaceResp extends JceStruct {

	static int cache_iRet;

	public int iRet = 0;

	public CancelSharedSpaceResp() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		iRet = jceinputstream.read(iRet, 0, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		jceoutputstream.write(iRet, 0);
	}

	/**
	 * Sets iRet to the given value; the no-argument constructor leaves it at 0.
	 */
	public CancelSharedSpaceResp(int ret) {
		iRet = 0;
		iRet = ret;
	}
}
