/*
 * Describes one photo move, naming a photo by its sha string together with source and destination
 * album ids. All three tags, 0 to 2, are required on decode and always written.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MovePhotoItem extends JceStruct {

	public String sha = "";

	public int srcAlbumId = 0;

	public int dstAlbumId = 0;

	public MovePhotoItem() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		// readString needs no prototype, unlike the struct and list fields in the other messages.
		sha = jceInputStream.readString(0, true);
		srcAlbumId = jceInputStream.read(srcAlbumId, 1, true);
		dstAlbumId = jceInputStream.read(dstAlbumId, 2, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(sha, 0);
		jceOutputStream.write(srcAlbumId, 1);
		jceOutputStream.write(dstAlbumId, 2);
	}

	public MovePhotoItem(String sha, int srcAlbumId, int dstAlbumId) {
		this.sha = sha;
		this.srcAlbumId = srcAlbumId;
		this.dstAlbumId = dstAlbumId;
	}

}
