/*
 * Holds a single required int return code at tag 0, read and written as a JCE struct, so a stream
 * without tag 0 fails to decode.
 */
package MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GalleryABTestReportResp extends JceStruct {
    public int retcode = 0;

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.retcode = jceInputStream.read(this.retcode, 0, true);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
    }

    /**
     * The zero set first is overwritten at once by the argument.
     */
    public GalleryABTestReportResp(int retcode) {
        this.retcode = 0;
        this.retcode = retcode;
    }

    public GalleryABTestReportResp() {
        this.retcode = 0;
    }
}
