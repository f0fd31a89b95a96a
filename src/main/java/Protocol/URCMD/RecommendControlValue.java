package Protocol.URCMD;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class RecommendControlValue extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static RecommendControlValueOne cache_logicCur = new RecommendControlValueOne();
    static ArrayList<RecommendControlValue> cache_andCond = new ArrayList<RecommendControlValue>(Collections.singletonList(new RecommendControlValue()));
    static ArrayList<RecommendControlValue> cache_orCond = new ArrayList<RecommendControlValue>(Collections.singletonList(new RecommendControlValue()));

    public RecommendControlValueOne logicCur = null;
    public ArrayList<RecommendControlValue> andCond = null;
    public ArrayList<RecommendControlValue> orCond = null;

    public RecommendControlValue() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.logicCur != null) {
            out.write(this.logicCur, 0);
        }
        if (this.andCond != null) {
            out.write(this.andCond, 1);
        }
        if (this.orCond != null) {
            out.write(this.orCond, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.logicCur = in.read(cache_logicCur, 0, false);
        this.andCond = in.read(cache_andCond, 1, false);
        this.orCond = in.read(cache_orCond, 2, false);
    }
}
