package Protocol.MCommon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class HeaderExtra extends JceStruct {
    public int type = 0;
    public String value = "";

    public HeaderExtra() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        if (this.value != null) {
            out.write(this.value, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, false);
        this.value = in.readString(1, false);
    }
}
