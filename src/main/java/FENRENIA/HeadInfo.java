package FENRENIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class HeadInfo extends JceStruct {
    public String headSha = "";
    public int date = 0;
    public String url = "";
    public String srcSha = "";
    public String name = "";
    public int relationType = 0;

    public HeadInfo() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.headSha != null) {
            out.write(this.headSha, 0);
        }
        out.write(this.date, 1);
        if (this.url != null) {
            out.write(this.url, 2);
        }
        if (this.srcSha != null) {
            out.write(this.srcSha, 3);
        }
        if (this.name != null) {
            out.write(this.name, 4);
        }
        out.write(this.relationType, 5);
    }

    public void readFrom(JceInputStream in) {
        this.headSha = in.readString(0, false);
        this.date = in.read(this.date, 1, false);
        this.url = in.readString(2, false);
        this.srcSha = in.readString(3, false);
        this.name = in.readString(4, false);
        this.relationType = in.read(this.relationType, 5, false);
    }
}
