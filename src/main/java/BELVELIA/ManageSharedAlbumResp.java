/*
 * Response to a shared-album operation. It carries a required result code at tag 0, plus an album
 * id and album info at tags 1 and 2 that are optional and may decode to null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ManageSharedAlbumResp extends JceStruct {

    static int cache_retCode;
    static SharedAlbumID cache_sharedAlbumID;
    static AlbumInfo cache_albumInfo;

    public ManageSharedAlbumResp() {
        retCode = 0;
        sharedAlbumID = null;
        albumInfo = null;
    }

    public ManageSharedAlbumResp(int retcode, SharedAlbumID sharedalbumid, AlbumInfo albuminfo) {
        retCode = 0;
        sharedAlbumID = null;
        albumInfo = null;
        retCode = retcode;
        sharedAlbumID = sharedalbumid;
        albumInfo = albuminfo;
    }

    public void readFrom(JceInputStream jceinputstream) {
        retCode = jceinputstream.read(retCode, 0, true);
        // A stream holding only tag 0 decodes to null sharedAlbumID and albumInfo. Code reading
        // this response has to handle those nulls.
        sharedAlbumID = (SharedAlbumID) jceinputstream.read(cache_sharedAlbumID, 1, false);
        albumInfo = (AlbumInfo) jceinputstream.read(cache_albumInfo, 2, false);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(retCode, 0);
        // Null fields are skipped rather than written, which keeps writeTo in line with the
        // optional reads of tags 1 and 2.
        if (sharedAlbumID != null) {
            jceoutputstream.write(sharedAlbumID, 1);
        }
        if (albumInfo != null) {
            jceoutputstream.write(albumInfo, 2);
        }
    }

    public int retCode;
    public SharedAlbumID sharedAlbumID;
    public AlbumInfo albumInfo;

    static {
        // Templates that tell readFrom which struct types to build for the optional tags 1 and 2.
        cache_sharedAlbumID = new SharedAlbumID();
        cache_albumInfo = new AlbumInfo();
    }
}
