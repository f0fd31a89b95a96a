/*
 * Wraps a single int result code that is encoded and decoded as required JCE tag 0, so a stream
 * without tag 0 makes readFrom fail.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SharedAlbumToNormalResp extends JceStruct {
	public int retCode = 0;

	public SharedAlbumToNormalResp() {
	}

	public void readFrom(JceInputStream inputStream) {
		this.retCode = inputStream.read(this.retCode, 0, true);
	}

	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(this.retCode, 0);
	}

	public SharedAlbumToNormalResp(int retCode) {
		this.retCode = retCode;
	}

	static int cache_retCode;
}
