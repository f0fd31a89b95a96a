package Protocol.URCMD;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class ClientControl extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static RecommendControlAll cache_controlAll = new RecommendControlAll();
    static Map<Integer, RecommendData> cache_bidControl = new HashMap<Integer, RecommendData>(Collections.singletonMap(0, new RecommendData()));
    static Map<Integer, Map<String, RecommendData>> cache_triggerControl = new HashMap<Integer, Map<String, RecommendData>>(Collections.singletonMap(0, new HashMap<String, RecommendData>(Collections.singletonMap("", new RecommendData()))));

    public RecommendControlAll controlAll = null;
    public Map<Integer, RecommendData> bidControl = null;
    public Map<Integer, Map<String, RecommendData>> triggerControl = null;

    public ClientControl() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.controlAll != null) {
            out.write(this.controlAll, 0);
        }
        if (this.bidControl != null) {
            out.write(this.bidControl, 1);
        }
        if (this.triggerControl != null) {
            out.write(this.triggerControl, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.controlAll = in.read(cache_controlAll, 0, false);
        this.bidControl = in.read(cache_bidControl, 1, false);
        this.triggerControl = in.read(cache_triggerControl, 2, false);
    }
}
