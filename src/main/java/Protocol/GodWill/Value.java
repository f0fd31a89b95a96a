package Protocol.GodWill;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class Value extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static Value_Bin cache_bin = new Value_Bin();

    public int int_ = 0;
    public String str_ = "";
    public Value_Bin bin = null;

    public Value() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.int_, 0);
        if (this.str_ != null) {
            out.write(this.str_, 1);
        }
        if (this.bin != null) {
            out.write(this.bin, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.int_ = in.read(this.int_, 0, false);
        this.str_ = in.readString(1, false);
        this.bin = in.read(cache_bin, 2, false);
    }
}
