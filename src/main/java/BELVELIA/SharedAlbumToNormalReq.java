/*
 * Carries a MobileInfo struct and an int albumId as required JCE fields at tags 0 and 1, read and
 * written in that order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SharedAlbumToNormalReq extends JceStruct {
	public MobileInfo mobileInfo = null;
	public int albumId = 0;

	public SharedAlbumToNormalReq() {
	}

	public void readFrom(JceInputStream inputStream) {
		// cache_mobileInfo only names the struct type the reader should build for tag 0.
		this.mobileInfo = ((MobileInfo) inputStream.read(
				cache_mobileInfo, 0, true));
		this.albumId = inputStream.read(this.albumId, 1, true);
	}

	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(this.mobileInfo, 0);
		outputStream.write(this.albumId, 1);
	}

	public SharedAlbumToNormalReq(MobileInfo mobileInfo, int albumId) {
		this.mobileInfo = mobileInfo;
		this.albumId = albumId;
	}

	static MobileInfo cache_mobileInfo = new MobileInfo();

}
