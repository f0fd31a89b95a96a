/*
 * Response to a feed operation, with a required result code at tag 0 and an optional feed store at
 * tag 1. writeTo omits the store when it is null, and readFrom returns null when the tag is
 * absent.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ManageAlbumFeedResp extends JceStruct {

    static int cache_retCode;
    static SharedFeedInfoStore cache_feedInfoStore;

    public ManageAlbumFeedResp() {
        retCode = 0;
        feedInfoStore = null;
    }

    public ManageAlbumFeedResp(int retcode, SharedFeedInfoStore sharedfeedinfostore) {
        retCode = 0;
        feedInfoStore = null;
        retCode = retcode;
        feedInfoStore = sharedfeedinfostore;
    }

    public void readFrom(JceInputStream jceinputstream) {
        retCode = jceinputstream.read(retCode, 0, true);
        // A stream holding only tag 0 decodes to a retCode with a null feedInfoStore.
        feedInfoStore = (SharedFeedInfoStore) jceinputstream.read(cache_feedInfoStore, 1, false);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(retCode, 0);
        if (feedInfoStore != null) {
            jceoutputstream.write(feedInfoStore, 1);
        }
    }

    public int retCode;
    public SharedFeedInfoStore feedInfoStore;

    static {
        // Type template that tells readFrom which struct to decode for the optional tag 1.
        cache_feedInfoStore = new SharedFeedInfoStore();
    }
}
