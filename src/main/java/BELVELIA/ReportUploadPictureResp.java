/*
 * Response holding only an int return code under JCE tag 0. readFrom requires the tag and writeTo
 * always writes it, so both sides agree on a single mandatory field.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReportUploadPictureResp extends JceStruct {
    static int cache_retcode;
    public int retcode = 0;

    public ReportUploadPictureResp() {
    }

    public ReportUploadPictureResp(int retcode) {
        this.retcode = retcode;
    }

    public void readFrom(JceInputStream _os) {
        this.retcode = _os.read(this.retcode, 0, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.retcode, 0);
    }
}
