/*
 * Response whose only field is a required retCode int at tag 0, read and written with the same
 * tag.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DelSharedAlbumMemberResp extends JceStruct {
    static int cache_retCode = 0;
    public int retCode = 0;

    public DelSharedAlbumMemberResp() {
    }

    public void readFrom(JceInputStream stream) {
        // A stream missing tag 0 fails to read instead of returning 0.
        this.retCode = stream.read(this.retCode, 0, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.retCode, 0);
    }

    public DelSharedAlbumMemberResp(int retCode) {
        this.retCode = retCode;
    }
}
