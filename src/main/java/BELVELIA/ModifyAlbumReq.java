/*
 * Request pairing the caller's MobileInfo at tag 0 with the edited AlbumInfo at tag 1. Both tags
 * are required on decode and always written.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 修改相册资料
 */

public final class ModifyAlbumReq extends JceStruct {

	/**
	 * Static prototypes that tell the decoder which struct classes tags 0 and 1 hold.
	 */
	static MobileInfo cache_mobileInfo = new MobileInfo();
	static AlbumInfo cache_albumInfo = new AlbumInfo();

	public MobileInfo mobileInfo = null;

	public AlbumInfo albumInfo = null;

	public ModifyAlbumReq() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
		albumInfo = (AlbumInfo) jceInputStream.read(cache_albumInfo, 1, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(mobileInfo, 0);
		jceOutputStream.write(albumInfo, 1);
	}

	public ModifyAlbumReq(MobileInfo mobileInfo, AlbumInfo albumInfo) {
		this.mobileInfo = mobileInfo;
		this.albumInfo = albumInfo;
	}

}
