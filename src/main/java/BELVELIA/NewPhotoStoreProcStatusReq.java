/*
 * Request made up only of the caller's MobileInfo at tag 0, which is required on decode and always
 * written.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NewPhotoStoreProcStatusReq extends JceStruct {

	static MobileInfo cache_mobileInfo = new MobileInfo();

	public MobileInfo mobileInfo = null;

	public NewPhotoStoreProcStatusReq() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		// cache_mobileInfo fixes the struct type that is read from tag 0.
		mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(mobileInfo, 0);
	}

	public NewPhotoStoreProcStatusReq(MobileInfo mobileInfo) {
		this.mobileInfo = mobileInfo;
	}

}
