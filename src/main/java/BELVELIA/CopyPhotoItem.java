/*
 * Serializes one photo-copy entry through the JCE tagged stream format: a sha string at tag 0 and
 * a dstAlbumId int at tag 1, both required on read and both written unconditionally.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CopyPhotoItem extends JceStruct {
    public String sha = "";
    public int dstAlbumId = 0;

    public CopyPhotoItem() {
    }

    public void readFrom(JceInputStream stream) {
        this.sha = stream.readString(0, true);
        this.dstAlbumId = stream.read(this.dstAlbumId, 1, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.sha, 0);
        stream.write(this.dstAlbumId, 1);
    }

    public CopyPhotoItem(String sha, int dstAlbumId) {
        this.sha = sha;
        this.dstAlbumId = dstAlbumId;
    }
}
