/*
 * Pairs mobile info with a SharedAlbumID as two JCE struct fields at tags 0 and 1; writeTo always
 * writes both and readFrom requires both, reading them in the same order. The static templates
 * tell the stream which struct type to build for each tag.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QuitSharedAlbumReq extends JceStruct {

    /**
     * Struct templates for the two required reads.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static SharedAlbumID cache_sharedAlbumID = new SharedAlbumID();
    public MobileInfo mobileInfo = null;
    public SharedAlbumID sharedAlbumID = null;

    public QuitSharedAlbumReq() {
    }

    public QuitSharedAlbumReq(MobileInfo mobileInfo, SharedAlbumID sharedAlbumID) {
        this.mobileInfo = mobileInfo;
        this.sharedAlbumID = sharedAlbumID;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.sharedAlbumID, 1);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.sharedAlbumID = (SharedAlbumID) jceInputStream.read(cache_sharedAlbumID, 1, true);
    }
}
