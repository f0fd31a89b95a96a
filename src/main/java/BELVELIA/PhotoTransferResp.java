/*
 * Holds a single int return code at JCE tag 0; it is always written and required on read, so a
 * missing tag fails decoding.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PhotoTransferResp extends JceStruct {

    static int cache_retcode;
    public int retcode = 0;

    public PhotoTransferResp() {
    }

    public PhotoTransferResp(int retcode) {
        this.retcode = retcode;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.retcode = jceInputStream.read(this.retcode, 0, true);
    }
}
