/*
 * Pairs a long UIN with an int albumId and encodes both as required JCE fields, tag 0 then tag 1,
 * in the same order for reading and writing.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SharedAlbumID extends JceStruct {
	public long UIN = 0L;
	public int albumId = 0;

	public SharedAlbumID() {
	}

	public void readFrom(JceInputStream inputStream) {
		this.UIN = inputStream.read(this.UIN, 0, true);
		this.albumId = inputStream.read(this.albumId, 1, true);
	}

	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(this.UIN, 0);
		outputStream.write(this.albumId, 1);
	}

	public SharedAlbumID(long uin, int albumId) {
		this.UIN = uin;
		this.albumId = albumId;
	}
}
