package Protocol.URCMD;

import Protocol.GodWill.Value;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class RecommendControl extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static RecommendControlValue cache_cond = new RecommendControlValue();
    static Map<String, Value> cache_extCondValue = new HashMap<String, Value>(Collections.singletonMap("", new Value()));

    public RecommendControlValue cond = null;
    public Map<String, Value> extCondValue = null;

    public RecommendControl() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.cond != null) {
            out.write(this.cond, 0);
        }
        if (this.extCondValue != null) {
            out.write(this.extCondValue, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.cond = in.read(cache_cond, 0, false);
        this.extCondValue = in.read(cache_extCondValue, 1, false);
    }
}
