/*
 * Request struct for listing shared albums by device info. Tags 0 and 1 are required on read and
 * tags 2 and 3 are optional. writeTo leaves out tag 2 when sharedAlbumID is null, so that its
 * output matches what readFrom accepts.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetSharedAlbumListReq extends JceStruct {

	static MobileInfo cache_mobileInfo = new MobileInfo();
	static int cache_sharedAlbumType = 0;
	static SharedAlbumID cache_sharedAlbumID = new SharedAlbumID();

	public MobileInfo mobileInfo = null;

	public int sharedAlbumType = 0;

	public SharedAlbumID sharedAlbumID = null;

	public long lastQueryData = 0L;

	public GetSharedAlbumListReq() {
	}

	public void readFrom(JceInputStream jceinputstream) {
		mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo, 0, true);
		sharedAlbumType = jceinputstream.read(sharedAlbumType, 1, true);
		sharedAlbumID = (SharedAlbumID) jceinputstream.read(cache_sharedAlbumID, 2, false);
		// If tag 3 is absent, lastQueryData keeps its current value, which is 0 on a fresh
		// instance.
		lastQueryData = jceinputstream.read(lastQueryData, 3, false);
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(mobileInfo, 0);
		jceoutputstream.write(sharedAlbumType, 1);

		// A null sharedAlbumID produces no tag 2 at all, rather than an error.
		if (sharedAlbumID != null) {
			jceoutputstream.write(sharedAlbumID, 2);
		}

		jceoutputstream.write(lastQueryData, 3);
	}

	public GetSharedAlbumListReq(MobileInfo mobileinfo, int sharedAlbumType,
			SharedAlbumID sharedAlbumID, long lastQueryData) {
		this.mobileInfo = mobileinfo;
		this.sharedAlbumType = sharedAlbumType;
		this.sharedAlbumID = sharedAlbumID;
		this.lastQueryData = lastQueryData;
	}
}
