/*
 * Request struct for one page of an album's photos: device info, album id, page offset and page
 * length under tags 0 to 3. All four are required when decoded and are written back in tag order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetPhotoListReq extends JceStruct {

	static MobileInfo cache_mobileInfo = new MobileInfo();

	public MobileInfo mobileInfo = null;

	public int albumId = 0;

	/**
	 * Offset and length pass through unchanged; this class checks neither their range nor their
	 * sign.
	 */
	public int pageOffset = 0;

	public int pageLength = 0;

	public GetPhotoListReq() {
	}

	public void readFrom(JceInputStream jceinputstream) {
		mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo, 0, true);
		albumId = jceinputstream.read(albumId, 1, true);
		pageOffset = jceinputstream.read(pageOffset, 2, true);
		pageLength = jceinputstream.read(pageLength, 3, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(mobileInfo, 0);
		jceoutputstream.write(albumId, 1);
		jceoutputstream.write(pageOffset, 2);
		jceoutputstream.write(pageLength, 3);
	}

	public GetPhotoListReq(MobileInfo mobileinfo, int albumId, int pageOffset, int pageLength) {
		this.mobileInfo = mobileinfo;
		this.albumId = albumId;
		this.pageOffset = pageOffset;
		this.pageLength = pageLength;
	}
}
