package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class ResponseWording extends JceStruct {
    public String title = "";
    public String title2 = "";

    public ResponseWording() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.title != null) {
            out.write(this.title, 0);
        }
        if (this.title2 != null) {
            out.write(this.title2, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.title = in.readString(0, false);
        this.title2 = in.readString(1, false);
    }
}
