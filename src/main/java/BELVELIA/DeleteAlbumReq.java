/*
 * Request with a required MobileInfo and albumId at tags 0 and 1, and an optional isDelPhoto and
 * photoSetType at tags 2 and 3. writeTo writes all four.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DeleteAlbumReq extends JceStruct {
    static MobileInfo cache_mobileInfo = new MobileInfo();
    public MobileInfo mobileInfo = null;
    public int albumId = 0;
    public int isDelPhoto = 0;
    /**
     * This defaults to -1 rather than 0. readFrom passes the current value as the default, so a
     * fresh request read from a stream without tag 3 keeps -1.
     */
    public int photoSetType = -1;

    public DeleteAlbumReq() {
    }

    public void readFrom(JceInputStream stream) {
        this.mobileInfo = (MobileInfo) stream.read(cache_mobileInfo, 0, true);
        this.albumId = stream.read(this.albumId, 1, true);
        this.isDelPhoto = stream.read(this.isDelPhoto, 2, false);
        this.photoSetType = stream.read(this.photoSetType, 3, false);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.mobileInfo, 0);
        stream.write(this.albumId, 1);
        stream.write(this.isDelPhoto, 2);
        stream.write(this.photoSetType, 3);
    }

    public DeleteAlbumReq(MobileInfo mobileInfo, int albumId, int isDelPhoto, int photoSetType) {
        this.mobileInfo = mobileInfo;
        this.albumId = albumId;
        this.isDelPhoto = isDelPhoto;
        this.photoSetType = photoSetType;
    }
}
