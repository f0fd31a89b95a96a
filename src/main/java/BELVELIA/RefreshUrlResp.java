/*
 * Response carrying an int return code (tag 0) and an opaque byte payload (tag 1), both required
 * on read and always written.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RefreshUrlResp extends JceStruct {
    static int cache_retcode;
    /**
     * Byte-array template for tag 1; its single zero byte, set in the static block, only gives the
     * decoder the field's type.
     */
    static byte[] cache_respData = new byte[1];
    public int retcode = 0;
    public byte[] respData = null;

    public RefreshUrlResp() {
    }

    public RefreshUrlResp(int retcode, byte[] respData) {
        this.retcode = retcode;
        this.respData = respData;
    }

    public void readFrom(JceInputStream _os) {
        this.retcode = _os.read(this.retcode, 0, true);
        this.respData = _os.read(cache_respData, 1, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.retcode, 0);
        _os.write(this.respData, 1);
    }

    static {
        cache_respData[0] = 0;
    }
}
