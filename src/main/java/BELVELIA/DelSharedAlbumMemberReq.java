/*
 * Request naming a shared album by a SharedAlbumID, plus a long delUIN and a MobileInfo. All three
 * tags, 0 to 2, are required on read and always written.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DelSharedAlbumMemberReq extends JceStruct {
    /**
     * Shared static templates for decoding the structs at tags 0 and 1.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static SharedAlbumID cache_sharedAlbumID = new SharedAlbumID();
    public MobileInfo mobileInfo = null;
    public SharedAlbumID sharedAlbumID = null;
    public long delUIN = 0L;

    public DelSharedAlbumMemberReq() {
    }

    public void readFrom(JceInputStream stream) {
        this.mobileInfo = (MobileInfo) stream.read(cache_mobileInfo, 0, true);
        this.sharedAlbumID = (SharedAlbumID) stream.read(cache_sharedAlbumID, 1, true);
        // delUIN is required, so a stream without tag 2 fails to read instead of leaving 0.
        this.delUIN = stream.read(this.delUIN, 2, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.mobileInfo, 0);
        stream.write(this.sharedAlbumID, 1);
        stream.write(this.delUIN, 2);
    }

    public DelSharedAlbumMemberReq(MobileInfo mobileInfo, SharedAlbumID sharedAlbumID, long delUIN) {
        this.mobileInfo = mobileInfo;
        this.sharedAlbumID = sharedAlbumID;
        this.delUIN = delUIN;
    }
}
