package BELNONOR;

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
public final class UserEventAggregation extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static Map<Integer, ArrayList<EventTuple>> cache_eventTupleContainer = new HashMap<Integer, ArrayList<EventTuple>>(Collections.singletonMap(0, new ArrayList<EventTuple>(Collections.singletonList(new EventTuple()))));

    public String UIN = "";
    public Map<Integer, ArrayList<EventTuple>> eventTupleContainer = null;

    public UserEventAggregation() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.UIN != null) {
            out.write(this.UIN, 0);
        }
        if (this.eventTupleContainer != null) {
            out.write(this.eventTupleContainer, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.UIN = in.readString(0, false);
        this.eventTupleContainer = in.read(cache_eventTupleContainer, 1, false);
    }
}
