/*
 * Request struct for one page of a feed list, coded with the JCE tag scheme. readFrom decodes tags
 * 0 to 3 in order, and writeTo encodes the same four fields under the same tags, so the two
 * methods must change together. Tags 0 to 2 are required when reading; tag 3 is optional.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetFeedListPageReq extends JceStruct {

	/**
	 * Prototype instances that tell read which struct type each tag holds; every instance shares
	 * them.
	 */
	static MobileInfo cache_mobileInfo = new MobileInfo();
	static SharedAlbumID cache_sharedAlbumID = new SharedAlbumID();

	public MobileInfo mobileInfo = null;

	public SharedAlbumID sharedAlbumID = null;

	public long updateTime = 0L;

	public long clientCacheDate = 0L;

	public GetFeedListPageReq() {
	}

	public void readFrom(JceInputStream jceinputstream) {
		mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo, 0, true);
		sharedAlbumID = (SharedAlbumID) jceinputstream.read(cache_sharedAlbumID, 1, true);
		updateTime = jceinputstream.read(updateTime, 2, true);
		// Optional tag: if tag 3 is absent, clientCacheDate keeps its current value, which is 0 on
		// a fresh instance.
		clientCacheDate = jceinputstream.read(clientCacheDate, 3, false);
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(mobileInfo, 0);
		jceoutputstream.write(sharedAlbumID, 1);
		jceoutputstream.write(updateTime, 2);
		jceoutputstream.write(clientCacheDate, 3);
	}

	public GetFeedListPageReq(MobileInfo mobileinfo, SharedAlbumID sharedalbumid,
			long updateTime, long clientCacheDate) {
		this.mobileInfo = mobileinfo;
		this.sharedAlbumID = sharedalbumid;
		this.updateTime = updateTime;
		this.clientCacheDate = clientCacheDate;
	}
}
