/*
 * Reply holding only a return code at tag 0, which readFrom treats as required.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 修改相册资料
 */

public final class ModifyAlbumResp extends JceStruct {

	static int cache_retcode;

	public int retcode = 0;

	public ModifyAlbumResp() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		// Tag 0 is required, so a missing code makes decoding fail instead of leaving retcode at
		// its current value.
		retcode = jceInputStream.read(retcode, 0, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(retcode, 0);
	}

	public ModifyAlbumResp(int retcode) {
		this.retcode = retcode;
	}

}
