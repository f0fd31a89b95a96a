/*
 * Response struct with one integer retcode at tag 0, which is required when read and always
 * written.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UpdateTagResp extends JceStruct {
    static int cache_retcode;
    public int retcode = 0;

    public UpdateTagResp() {
    }

    public UpdateTagResp(int retcode) {
        this.retcode = retcode;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // A missing tag 0 raises a decode error instead of leaving retcode at 0.
        this.retcode = jceInputStream.read(this.retcode, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
    }
}
