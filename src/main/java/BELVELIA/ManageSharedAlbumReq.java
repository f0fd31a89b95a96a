/*
 * Request to manage a shared album. Device info, manageType and sharedAlbumType at tags 0 to 2 are
 * required. Album info, common shared info, album id, nickname and head URL at tags 3 to 7 are
 * each optional. writeTo emits an optional tag only when its field is non-null, and readFrom reads
 * those tags with isRequire false, so a null field round-trips as null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ManageSharedAlbumReq extends JceStruct {

    static MobileInfo cache_mobileInfo;
    static int cache_manageType;
    static int cache_sharedAlbumType;
    static AlbumInfo cache_albumInfo;
    static SharedInfoCommon cache_sharedInfoCommon;
    static SharedAlbumID cache_sharedAlbumID;

    public ManageSharedAlbumReq() {
        mobileInfo = null;
        manageType = 0;
        sharedAlbumType = 0;
        albumInfo = null;
        sharedInfoCommon = null;
        sharedAlbumID = null;
        nickName = "";
        headUrl = "";
    }

    public ManageSharedAlbumReq(MobileInfo mobileinfo, int type, int albumType, AlbumInfo albuminfo, SharedInfoCommon sharedinfocommon, SharedAlbumID sharedalbumid, String nickname, String headurl) {
        mobileInfo = null;
        manageType = 0;
        sharedAlbumType = 0;
        albumInfo = null;
        sharedInfoCommon = null;
        sharedAlbumID = null;
        nickName = "";
        headUrl = "";
        mobileInfo = mobileinfo;
        manageType = type;
        sharedAlbumType = albumType;
        albumInfo = albuminfo;
        sharedInfoCommon = sharedinfocommon;
        sharedAlbumID = sharedalbumid;
        nickName = nickname;
        headUrl = headurl;
    }

    public void readFrom(JceInputStream jceinputstream) {
        mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo, 0, true);
        manageType = jceinputstream.read(manageType, 1, true);
        sharedAlbumType = jceinputstream.read(sharedAlbumType, 2, true);
        // Tags 3 to 5 are optional structs. Any of them absent from the stream decodes to null, so
        // callers see null instead of an empty object.
        albumInfo = (AlbumInfo) jceinputstream.read(cache_albumInfo, 3, false);
        sharedInfoCommon = (SharedInfoCommon) jceinputstream.read(cache_sharedInfoCommon, 4, false);
        sharedAlbumID = (SharedAlbumID) jceinputstream.read(cache_sharedAlbumID, 5, false);
        // When tag 6 or 7 is absent, these strings become null and replace the empty-string
        // defaults the constructors set.
        nickName = jceinputstream.readString(6, false);
        headUrl = jceinputstream.readString(7, false);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(mobileInfo, 0);
        jceoutputstream.write(manageType, 1);
        jceoutputstream.write(sharedAlbumType, 2);
        if (albumInfo != null) {
            jceoutputstream.write(albumInfo, 3);
        }
        if (sharedInfoCommon != null) {
            jceoutputstream.write(sharedInfoCommon, 4);
        }
        if (sharedAlbumID != null) {
            jceoutputstream.write(sharedAlbumID, 5);
        }
        // Worked case: a nickName of "" is non-null, so tag 6 is written and read back as "". A
        // null nickName skips tag 6 and the reader gets null, so the two values differ on the
        // wire.
        if (nickName != null) {
            jceoutputstream.write(nickName, 6);
        }
        if (headUrl != null) {
            jceoutputstream.write(headUrl, 7);
        }
    }

    public MobileInfo mobileInfo;
    public int manageType;
    public int sharedAlbumType;
    public AlbumInfo albumInfo;
    public SharedInfoCommon sharedInfoCommon;
    public SharedAlbumID sharedAlbumID;
    public String nickName;
    public String headUrl;

    static {
        // Struct templates for tags 0, 3, 4 and 5. The int tags need none, because readFrom passes
        // the current field values to the int read.
        cache_mobileInfo = new MobileInfo();
        cache_manageType = 0;
        cache_sharedAlbumType = 0;
        cache_albumInfo = new AlbumInfo();
        cache_sharedInfoCommon = new SharedInfoCommon();
        cache_sharedAlbumID = new SharedAlbumID();
    }
}
