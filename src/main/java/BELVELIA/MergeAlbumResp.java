/*
 * Reply to an album merge, with a return code at tag 0 and the resulting album at tag 1. Both are
 * required on decode and always written.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MergeAlbumResp extends JceStruct {

	static int cache_retcode;
	static AlbumInfo cache_albumInfo = new AlbumInfo();

	public int retcode = 0;
	public AlbumInfo albumInfo = null;

	public MergeAlbumResp() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		retcode = jceInputStream.read(retcode, 0, true);
		// cache_albumInfo only tells the decoder which struct type tag 1 holds.
		albumInfo = (AlbumInfo) jceInputStream.read(cache_albumInfo, 1, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(retcode, 0);
		jceOutputStream.write(albumInfo, 1);
	}

	public MergeAlbumResp(int retcode, AlbumInfo albumInfo) {
		this.retcode = retcode;
		this.albumInfo = albumInfo;
	}

}
