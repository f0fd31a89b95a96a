/*
 * Carries a nested MobileInfo, a string and an int, and moves them to and from JCE tagged
 * encoding, with readFrom and writeTo using matching tags 0, 1 and 2.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareInitReq extends JceStruct {
	public MobileInfo mobileInfo = null;
	public String authCode = "";
	public int platform = 0;

	public ShareInitReq() {
	}

	public void readFrom(JceInputStream inputStream) {
		// Tag 0 is required, and cache_mobileInfo is passed as a type template that tells the
		// reader which struct to build.
		this.mobileInfo = ((MobileInfo) inputStream.read(
				cache_mobileInfo, 0, true));
		this.authCode = inputStream.readString(1, false);
		this.platform = inputStream.read(this.platform, 2, false);
	}

	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(this.mobileInfo, 0);
		// A null authCode is left out of the output, which readFrom allows because tag 1 is read
		// as optional.
		if (this.authCode != null)
			outputStream.write(this.authCode, 1);
		outputStream.write(this.platform, 2);
	}

	public ShareInitReq(MobileInfo mobileInfo, String authCode,
			int platform) {
		this.mobileInfo = mobileInfo;
		this.authCode = authCode;
		this.platform = platform;
	}

	static MobileInfo cache_mobileInfo = new MobileInfo();

}
