package TMGR_DRAW;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class PurchasedInfo extends JceStruct {
    public int digital_human_id = 0;
    public long create_timestamp = 0L;
    public long expire_timestamp = 0L;

    public PurchasedInfo() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.digital_human_id, 0);
        out.write(this.create_timestamp, 1);
        out.write(this.expire_timestamp, 2);
    }

    public void readFrom(JceInputStream in) {
        this.digital_human_id = in.read(this.digital_human_id, 0, false);
        this.create_timestamp = in.read(this.create_timestamp, 1, false);
        this.expire_timestamp = in.read(this.expire_timestamp, 2, false);
    }
}
