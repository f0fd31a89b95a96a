/*
 * Request that identifies a shared album by a SharedAlbumID at tag 1, alongside a MobileInfo at
 * tag 0, with both required on read.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CreateSAInviteCodeReq extends JceStruct {
    /**
     * Shared static templates that give the JCE reader the struct types for tags 0 and 1.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static SharedAlbumID cache_sharedAlbumID = new SharedAlbumID();
    public MobileInfo mobileInfo = null;
    public SharedAlbumID sharedAlbumID = null;

    public CreateSAInviteCodeReq() {
    }

    public void readFrom(JceInputStream stream) {
        this.mobileInfo = (MobileInfo) stream.read(cache_mobileInfo, 0, true);
        this.sharedAlbumID = (SharedAlbumID) stream.read(cache_sharedAlbumID, 1, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.mobileInfo, 0);
        stream.write(this.sharedAlbumID, 1);
    }

    /**
     * Stores both references as given. writeTo later writes both with no null checks.
     */
    public CreateSAInviteCodeReq(MobileInfo mobileInfo, SharedAlbumID sharedAlbumID) {
        this.mobileInfo = mobileInfo;
        this.sharedAlbumID = sharedAlbumID;
    }
}
