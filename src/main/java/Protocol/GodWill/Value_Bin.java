package Protocol.GodWill;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class Value_Bin extends JceStruct {
    public String base64 = "";

    public Value_Bin() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.base64 != null) {
            out.write(this.base64, 0);
        }
    }

    public void readFrom(JceInputStream in) {
        this.base64 = in.readString(0, false);
    }
}
