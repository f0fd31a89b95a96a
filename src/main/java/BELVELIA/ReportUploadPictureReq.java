/*
 * Report of one picture upload (UIN, a sha string, size, app id, message and return code) encoded
 * as six required JCE tags, 0 to 5.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReportUploadPictureReq extends JceStruct {
    public String appId = "";
    public String msg = "";
    public int picSize = 0;
    public String sha = "";
    public long UIN = 0;
    public int retCode = 0;

    public ReportUploadPictureReq() {
    }

    public ReportUploadPictureReq(long UIN, String sha, int picSize, String appId, String msg, int retCode) {
        this.UIN = UIN;
        this.sha = sha;
        this.picSize = picSize;
        this.appId = appId;
        this.msg = msg;
        this.retCode = retCode;
    }

    public void readFrom(JceInputStream _os) {
        // Field declaration order in the class differs from tag order; only the tag arguments
        // decide the wire layout, and readFrom and writeTo use the same ones.
        this.UIN = _os.read(this.UIN, 0, true);
        this.sha = _os.readString(1, true);
        this.picSize = _os.read(this.picSize, 2, true);
        this.appId = _os.readString(3, true);
        this.msg = _os.readString(4, true);
        this.retCode = _os.read(this.retCode, 5, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.UIN, 0);
        _os.write(this.sha, 1);
        _os.write(this.picSize, 2);
        _os.write(this.appId, 3);
        _os.write(this.msg, 4);
        _os.write(this.retCode, 5);
    }
}
