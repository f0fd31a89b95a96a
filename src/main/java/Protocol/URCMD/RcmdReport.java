package Protocol.URCMD;

import Protocol.GodWill.Value;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class RcmdReport extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static RecommendContext cache_recommentContext = new RecommendContext();
    static Map<Integer, Map<String, ArrayList<Value>>> cache_uploadContext = new HashMap<Integer, Map<String, ArrayList<Value>>>(Collections.singletonMap(0, new HashMap<String, ArrayList<Value>>(Collections.singletonMap("", new ArrayList<Value>(Collections.singletonList(new Value()))))));

    public RecommendContext recommentContext = null;
    public long timestamp = 0L;
    public int reportType = 0;
    public Map<Integer, Map<String, ArrayList<Value>>> uploadContext = null;

    public RcmdReport() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.recommentContext != null) {
            out.write(this.recommentContext, 0);
        }
        out.write(this.timestamp, 1);
        out.write(this.reportType, 2);
        if (this.uploadContext != null) {
            out.write(this.uploadContext, 3);
        }
    }

    public void readFrom(JceInputStream in) {
        this.recommentContext = in.read(cache_recommentContext, 0, false);
        this.timestamp = in.read(this.timestamp, 1, false);
        this.reportType = in.read(this.reportType, 2, false);
        this.uploadContext = in.read(cache_uploadContext, 3, false);
    }
}
