package Protocol.AuroraClient;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class EventReportRequest extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<EventInfo> cache_eventList = new ArrayList<EventInfo>(Collections.singletonList(new EventInfo()));
    static ArrayList<EventInfo> cache_events = new ArrayList<EventInfo>(Collections.singletonList(new EventInfo()));

    public ArrayList<EventInfo> eventList = null;
    public ArrayList<EventInfo> events = null;

    public EventReportRequest() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.eventList != null) {
            out.write(this.eventList, 0);
        }
        if (this.events != null) {
            out.write(this.events, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.eventList = in.read(cache_eventList, 0, false);
        this.events = in.read(cache_events, 1, false);
    }
}
