/*
 * Response whose only content is a required retcode int at tag 0.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DecryptPhotoResp extends JceStruct {
    static int cache_retcode = 0;
    public int retcode = 0;

    public DecryptPhotoResp() {
    }

    public void readFrom(JceInputStream stream) {
        // The current retcode passed as a default only matters for optional reads. Here tag 0 is
        // required, so a missing tag makes the read fail.
        this.retcode = stream.read(this.retcode, 0, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.retcode, 0);
    }

    public DecryptPhotoResp(int retcode) {
        this.retcode = retcode;
    }
}
