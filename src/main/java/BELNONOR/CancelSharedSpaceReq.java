/*
 * Wraps the device info for a cancel-shared-space request as a JCE struct with one required field
 * at tag 0.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CancelSharedSpaceReq extends JceStruct {

	static MobileInfo cache_mobileInfo = new MobileInfo();

	public MobileInfo mobileInfo = null;

	public CancelSharedSpaceReq() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		// The tag is required, so decoding throws on a message without it, unlike the optional
		// reads in the bind-phone request.
		mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo,
				0, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		jceoutputstream.write(mobileInfo, 0);
	}

	public CancelSharedSpaceReq(MobileInfo mobileinfo) {

		mobileInfo = null;
		mobileInfo = mobileinfo;
	}
}
