/*
 * Request to act on a shared album's feed. Device info, the album id and an int manageType are
 * required at tags 0 to 2. The feed store at tag 3 is optional and is sent only when set, and
 * readFrom returns it as null when the tag is absent.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ManageAlbumFeedReq extends JceStruct {

    static MobileInfo cache_mobileInfo;
    static SharedAlbumID cache_sharedAlbumID;
    static int cache_manageType;
    static SharedFeedInfoStore cache_feedInfoStore;

    public ManageAlbumFeedReq() {
        mobileInfo = null;
        sharedAlbumID = null;
        manageType = 0;
        feedInfoStore = null;
    }

    public ManageAlbumFeedReq(MobileInfo mobileinfo, SharedAlbumID sharedalbumid, int type, SharedFeedInfoStore sharedfeedinfostore) {
        mobileInfo = null;
        sharedAlbumID = null;
        manageType = 0;
        feedInfoStore = null;
        mobileInfo = mobileinfo;
        sharedAlbumID = sharedalbumid;
        manageType = type;
        feedInfoStore = sharedfeedinfostore;
    }

    public void readFrom(JceInputStream jceinputstream) {
        mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo, 0, true);
        sharedAlbumID = (SharedAlbumID) jceinputstream.read(cache_sharedAlbumID, 1, true);
        manageType = jceinputstream.read(manageType, 2, true);
        // Tag 3 is read with isRequire false, so an absent store decodes to null rather than
        // failing.
        feedInfoStore = (SharedFeedInfoStore) jceinputstream.read(cache_feedInfoStore, 3, false);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(mobileInfo, 0);
        jceoutputstream.write(sharedAlbumID, 1);
        jceoutputstream.write(manageType, 2);
        // Worked case: a request built with a null store writes only tags 0 to 2. The reader then
        // finds no tag 3 and sets feedInfoStore to null.
        if (feedInfoStore != null) {
            jceoutputstream.write(feedInfoStore, 3);
        }
    }

    public MobileInfo mobileInfo;
    public SharedAlbumID sharedAlbumID;
    public int manageType;
    public SharedFeedInfoStore feedInfoStore;

    static {
        // Struct templates for tags 0, 1 and 3, which tell readFrom which classes to decode into.
        cache_mobileInfo = new MobileInfo();
        cache_sharedAlbumID = new SharedAlbumID();
        cache_manageType = 0;
        cache_feedInfoStore = new SharedFeedInfoStore();
    }
}
