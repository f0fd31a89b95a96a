package Protocol.MProfileServer;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class KeyValueProfile extends JceStruct {
    public int keyid = 0;
    public int valueType = 0;
    public int i = 0;
    public String str = "";

    public KeyValueProfile() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.keyid, 0);
        out.write(this.valueType, 1);
        out.write(this.i, 2);
        if (this.str != null) {
            out.write(this.str, 3);
        }
    }

    public void readFrom(JceInputStream in) {
        this.keyid = in.read(this.keyid, 0, false);
        this.valueType = in.read(this.valueType, 1, false);
        this.i = in.read(this.i, 2, false);
        this.str = in.readString(3, false);
    }
}
