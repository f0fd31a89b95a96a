/*
 * Request pairing a MobileInfo at tag 0 with an AlbumInfo at tag 1. Both are required when read
 * and both are written by writeTo.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CreateAlbumReq extends JceStruct {
    /**
     * Static templates that tell the JCE reader which struct type to decode at each tag. They are
     * shared across all instances.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static AlbumInfo cache_info = new AlbumInfo();
    public MobileInfo mobileInfo = null;
    public AlbumInfo info = null;

    public CreateAlbumReq() {
    }

    public void readFrom(JceInputStream stream) {
        this.mobileInfo = (MobileInfo) stream.read(cache_mobileInfo, 0, true);
        this.info = (AlbumInfo) stream.read(cache_info, 1, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.mobileInfo, 0);
        stream.write(this.info, 1);
    }

    public CreateAlbumReq(MobileInfo mobileInfo, AlbumInfo info) {
        this.mobileInfo = mobileInfo;
        this.info = info;
    }
}
