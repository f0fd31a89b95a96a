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
public final class ReportProfile extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static Map<String, String> cache_profile = new HashMap<String, String>(Collections.singletonMap("", ""));

    public String baseCateId = "";
    public String subId = "";
    public Map<String, String> profile = null;

    public ReportProfile() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.baseCateId != null) {
            out.write(this.baseCateId, 0);
        }
        if (this.subId != null) {
            out.write(this.subId, 1);
        }
        if (this.profile != null) {
            out.write(this.profile, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.baseCateId = in.readString(0, false);
        this.subId = in.readString(1, false);
        this.profile = in.read(cache_profile, 2, false);
    }
}
