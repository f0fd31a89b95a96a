/*
 * Reply to a photo move, carrying one required return code at tag 0.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 照片移动
 */

public final class MovePhotoResp extends JceStruct {

	static int cache_retcode;

	public int retcode = 0;

	public MovePhotoResp() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		// A missing tag 0 fails decoding rather than leaving retcode at 0.
		retcode = jceInputStream.read(retcode, 0, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(retcode, 0);
	}

	public MovePhotoResp(int retcode) {
		this.retcode = retcode;
	}

}
