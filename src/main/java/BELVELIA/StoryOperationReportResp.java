/*
 * Response struct with a single integer retcode at tag 0, which is required when read and always
 * written.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class StoryOperationReportResp extends JceStruct {
    static int cache_retcode;
    public int retcode = 0;

    public StoryOperationReportResp() {
    }

    public StoryOperationReportResp(int retcode) {
        this.retcode = retcode;
    }

    /**
     * Because tag 0 is required, a missing retcode raises a decode error rather than keeping the
     * default of 0.
     */
    public void readFrom(JceInputStream jceInputStream) {
        this.retcode = jceInputStream.read(this.retcode, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
    }
}
