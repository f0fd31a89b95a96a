/*
 * Holds only a required int result code under tag 0, read and written as a single value.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UploadPicToCDNResp extends JceStruct {
    static int cache_retcode = 0;
    public int retcode = 0;

    public UploadPicToCDNResp() {
    }

    public UploadPicToCDNResp(int retcode) {
        this.retcode = retcode;
    }

    public void readFrom(JceInputStream stream) {
        this.retcode = stream.read(this.retcode, 0, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.retcode, 0);
    }
}
