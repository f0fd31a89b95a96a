/*
 * Holds a single int return code at JCE tag 0, always written and required on read. Only the tag
 * travels on the wire, so the field spelling retCode does not matter to peers.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QuitSharedAlbumResp extends JceStruct {

    static int cache_retCode;
    public int retCode = 0;

    public QuitSharedAlbumResp() {
    }

    public QuitSharedAlbumResp(int retCode) {
        this.retCode = retCode;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.retCode = jceInputStream.read(this.retCode, 0, true);
    }
}
