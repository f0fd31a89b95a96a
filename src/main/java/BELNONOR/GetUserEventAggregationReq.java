/*
 * A request that holds a UIN string under tag 0 and a map from Integer to Boolean under tag 1. The
 * map is optional both ways: writeTo leaves tag 1 out when the map is null, and readFrom does not
 * require it.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class GetUserEventAggregationReq extends JceStruct
{

    public GetUserEventAggregationReq()
    {
        UIN = "";
        eventTypeBlacklist = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        UIN = jceinputstream.readString(0, true);
        // The one-entry cache map only shows the reader the key and value types. Because tag 1 is
        // read as optional, a message without the map still decodes.
        eventTypeBlacklist = (Map)jceinputstream.read(cache_eventTypeBlacklist, 1, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(UIN, 0);
        // A null map skips tag 1 entirely instead of writing an empty map.
        if(eventTypeBlacklist != null)
            jceoutputstream.write(eventTypeBlacklist, 1);
    }

    public GetUserEventAggregationReq(String uin, Map<Integer, Boolean> eventTypeBlacklist)
    {
        UIN = "";
        this.eventTypeBlacklist = null;
        UIN = uin;
        this.eventTypeBlacklist = eventTypeBlacklist;
    }

    static 
    {
        cache_eventTypeBlacklist = new HashMap<Integer, Boolean>();
        Integer eventType = Integer.valueOf(0);
        Boolean blacklisted = Boolean.valueOf(false);
        GetUserEventAggregationReq.cache_eventTypeBlacklist.put(eventType, blacklisted);
    }

    public String UIN;
    public Map<Integer, Boolean> eventTypeBlacklist;
    static Map<Integer, Boolean> cache_eventTypeBlacklist;
}
