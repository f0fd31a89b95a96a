package Protocol.AuroraClient;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class EventInfo extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static Map<String, String> cache_extensions = new HashMap<String, String>(Collections.singletonMap("", ""));

    public int eventId = 0;
    public long timestamp = 0L;
    public Map<String, String> extensions = null;
    public String sessionId = "";
    public long seqId = 0L;

    public EventInfo() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.eventId, 0);
        out.write(this.timestamp, 1);
        if (this.extensions != null) {
            out.write(this.extensions, 2);
        }
        if (this.sessionId != null) {
            out.write(this.sessionId, 3);
        }
        out.write(this.seqId, 4);
    }

    public void readFrom(JceInputStream in) {
        this.eventId = in.read(this.eventId, 0, false);
        this.timestamp = in.read(this.timestamp, 1, false);
        this.extensions = in.read(cache_extensions, 2, false);
        this.sessionId = in.readString(3, false);
        this.seqId = in.read(this.seqId, 4, false);
    }
}
