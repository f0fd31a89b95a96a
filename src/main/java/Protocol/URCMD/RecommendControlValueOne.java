package Protocol.URCMD;

import Protocol.GodWill.Value;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class RecommendControlValueOne extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static Value cache_value = new Value();

    public int contextId = 0;
    public String opera = "";
    public Value value = null;

    public RecommendControlValueOne() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.contextId, 0);
        if (this.opera != null) {
            out.write(this.opera, 1);
        }
        if (this.value != null) {
            out.write(this.value, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.contextId = in.read(this.contextId, 0, false);
        this.opera = in.readString(1, false);
        this.value = in.read(cache_value, 2, false);
    }
}
