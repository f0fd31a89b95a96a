/*
 * Request to merge one album into another, encoded in the JCE tagged format. writeTo puts each
 * field under a numeric tag and readFrom restores it from the same tag, so the two methods must
 * keep matching tag numbers.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MergeAlbumReq extends JceStruct {

	/**
	 * Prototype that tells the decoder which struct type tag 0 holds.
	 */
	static MobileInfo cache_mobileInfo = new MobileInfo();
	static int cache_albumType = 0;

	public MobileInfo mobileInfo = null;
	public int srcAlbumId = 0;
	public int dstAlbumId = 0;
	public int albumType = 0;

	public MergeAlbumReq() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
		srcAlbumId = jceInputStream.read(srcAlbumId, 1, true);
		dstAlbumId = jceInputStream.read(dstAlbumId, 2, true);
		// Tag 3 is optional. The current albumType is passed as the fallback, so an absent tag
		// leaves it unchanged, which is 0 on a new instance.
		albumType = jceInputStream.read(albumType, 3, false);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(mobileInfo, 0);
		jceOutputStream.write(srcAlbumId, 1);
		jceOutputStream.write(dstAlbumId, 2);
		jceOutputStream.write(albumType, 3);
	}

	public MergeAlbumReq(MobileInfo mobileInfo, int srcAlbumId, int dstAlbumId, int albumType) {
		this.mobileInfo = mobileInfo;
		this.srcAlbumId = srcAlbumId;
		this.dstAlbumId = dstAlbumId;
		this.albumType = albumType;
	}

}
