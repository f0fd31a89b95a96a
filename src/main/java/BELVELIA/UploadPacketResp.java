/*
 * Response with a required integer retcode at tag 0 and an optional retryTimeStep at tag 1.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UploadPacketResp extends JceStruct {
    static int cache_retcode;
    public int retcode = 0;
    public int retryTimeStep = 0;

    public UploadPacketResp() {
    }

    public UploadPacketResp(int retcode, int retryTimeStep) {
        this.retcode = retcode;
        this.retryTimeStep = retryTimeStep;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.retcode = jceInputStream.read(this.retcode, 0, true);
        // When tag 1 is absent, the read returns the current retryTimeStep, so a fresh instance
        // keeps 0. writeTo always writes it because an int cannot be null.
        this.retryTimeStep = jceInputStream.read(this.retryTimeStep, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
        jceOutputStream.write(this.retryTimeStep, 1);
    }
}
