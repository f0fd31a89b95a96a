/*
 * Response with an int return code (tag 0) and a url string (tag 1). Both are required when read
 * and are written in the same tag order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareAlbumResp extends JceStruct {
    public int retCode = 0;
    public String url = "";

    public ShareAlbumResp() {
    }

    public ShareAlbumResp(int retCode, String url) {
        this.retCode = retCode;
        this.url = url;
    }

    public void readFrom(JceInputStream _os) {
        this.retCode = _os.read(this.retCode, 0, true);
        this.url = _os.readString(1, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.retCode, 0);
        _os.write(this.url, 1);
    }
}
