/*
 * Holds an int result code, a byte array and a nested ShareConfing, and encodes them with JCE
 * under tags 0, 1 and 2, all of which are required when read.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareInitResp extends JceStruct {
	public int retcode = 0;
	public byte[] albumIdToken = null;
	public ShareConfing config = null;

	public ShareInitResp() {
	}

	public void readFrom(JceInputStream inputStream) {
		this.retcode = inputStream.read(this.retcode, 0, true);
		// The cache objects built in the static block are templates: the one-byte array marks tag
		// 1 as bytes, and the empty ShareConfing names the struct type for tag 2.
		this.albumIdToken = ((byte[]) inputStream.read(
				cache_albumIdToken, 1, true));
		this.config = ((ShareConfing) inputStream.read(cache_config, 2,
				true));
	}

	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(this.retcode, 0);
		outputStream.write(this.albumIdToken, 1);
		outputStream.write(this.config, 2);
	}

	public ShareInitResp(int retcode, byte[] albumIdToken,
			ShareConfing config) {
		this.retcode = retcode;
		this.albumIdToken = albumIdToken;
		this.config = config;
	}

	static int cache_retcode;
	static byte[] cache_albumIdToken;
	static ShareConfing cache_config;

	static {
		cache_albumIdToken = new byte[1];
		cache_albumIdToken[0] = 0;
		cache_config = new ShareConfing();
	}
}
