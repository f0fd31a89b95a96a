package TMGR_DRAW;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class DigitalHumanInfo extends JceStruct {
    public String digital_human_id = "";
    public String cover_url = "";
    public int status = 0;
    public long create_ts = 0L;

    public DigitalHumanInfo() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.digital_human_id != null) {
            out.write(this.digital_human_id, 0);
        }
        if (this.cover_url != null) {
            out.write(this.cover_url, 1);
        }
        out.write(this.status, 2);
        out.write(this.create_ts, 3);
    }

    public void readFrom(JceInputStream in) {
        this.digital_human_id = in.readString(0, false);
        this.cover_url = in.readString(1, false);
        this.status = in.read(this.status, 2, false);
        this.create_ts = in.read(this.create_ts, 3, false);
    }
}
