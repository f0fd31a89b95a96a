package TelnoNex;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SoftCommon extends JceStruct {
    public String logoUrl = "";
    public long downloadTimes = 0L;
    public long flag = 0L;
    public long fileSize = 0L;
    public String fileUrl = "";

    public SoftCommon() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.logoUrl != null) {
            out.write(this.logoUrl, 0);
        }
        out.write(this.downloadTimes, 1);
        out.write(this.flag, 2);
        out.write(this.fileSize, 3);
        if (this.fileUrl != null) {
            out.write(this.fileUrl, 4);
        }
    }

    public void readFrom(JceInputStream in) {
        this.logoUrl = in.readString(0, false);
        this.downloadTimes = in.read(this.downloadTimes, 1, false);
        this.flag = in.read(this.flag, 2, false);
        this.fileSize = in.read(this.fileSize, 3, false);
        this.fileUrl = in.readString(4, false);
    }
}
