package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class EventTuple extends JceStruct {
    public int eventType = 0;
    public int eventCount = 0;
    public long timestamp = 0L;
    public String imei = "";
    public String deviceName = "";

    public EventTuple() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.eventType, 0);
        out.write(this.eventCount, 1);
        out.write(this.timestamp, 2);
        if (this.imei != null) {
            out.write(this.imei, 3);
        }
        if (this.deviceName != null) {
            out.write(this.deviceName, 4);
        }
    }

    public void readFrom(JceInputStream in) {
        this.eventType = in.read(this.eventType, 0, false);
        this.eventCount = in.read(this.eventCount, 1, false);
        this.timestamp = in.read(this.timestamp, 2, false);
        this.imei = in.readString(3, false);
        this.deviceName = in.readString(4, false);
    }
}
