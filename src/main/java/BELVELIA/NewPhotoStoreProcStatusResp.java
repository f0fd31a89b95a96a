/*
 * Reply carrying a single required status code, retCode, at tag 0.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NewPhotoStoreProcStatusResp extends JceStruct {

	static int cache_retCode;

	public int retCode = 0;

	public NewPhotoStoreProcStatusResp() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		// A missing tag 0 fails decoding instead of leaving retCode at its fallback value.
		retCode = jceInputStream.read(retCode, 0, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(retCode, 0);
	}

	public NewPhotoStoreProcStatusResp(int retCode) {
		this.retCode = retCode;
	}

}
