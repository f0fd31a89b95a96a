/*
 * Carries two required ints, id at tag 0 and version at tag 1, through JCE encoding. readFrom
 * fails if either tag is missing, and writeTo always writes both.
 */
package MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GalleryABTestReportReq extends JceStruct {
    public int id = 0;
    public int version = 0;

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.id = jceInputStream.read(this.id, 0, true);
        this.version = jceInputStream.read(this.version, 1, true);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.id, 0);
        jceOutputStream.write(this.version, 1);
    }

    /**
     * Zeroes both fields and then replaces them with the arguments, so the result holds exactly
     * the given values.
     */
    public GalleryABTestReportReq(int id, int version) {
        this.id = 0;
        this.version = 0;
        this.id = id;
        this.version = version;
    }

    public GalleryABTestReportReq() {
        this.id = 0;
        this.version = 0;
    }
}
