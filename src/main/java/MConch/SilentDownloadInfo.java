package MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SilentDownloadInfo extends JceStruct {
    public String title = "";
    public String msg = "";
    public int type = 0;
    public int askType = 0;
    public String url = "";

    public SilentDownloadInfo() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.title != null) {
            out.write(this.title, 0);
        }
        if (this.msg != null) {
            out.write(this.msg, 1);
        }
        out.write(this.type, 2);
        out.write(this.askType, 3);
        if (this.url != null) {
            out.write(this.url, 4);
        }
    }

    public void readFrom(JceInputStream in) {
        this.title = in.readString(0, false);
        this.msg = in.readString(1, false);
        this.type = in.read(this.type, 2, false);
        this.askType = in.read(this.askType, 3, false);
        this.url = in.readString(4, false);
    }
}
