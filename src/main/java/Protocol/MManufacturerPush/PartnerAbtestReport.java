package Protocol.MManufacturerPush;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class PartnerAbtestReport extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static Map<String, String> cache_reportItems = new HashMap<String, String>(Collections.singletonMap("", ""));

    public String abtestContext = "";
    public Map<String, String> reportItems = null;

    public PartnerAbtestReport() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.abtestContext != null) {
            out.write(this.abtestContext, 0);
        }
        if (this.reportItems != null) {
            out.write(this.reportItems, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.abtestContext = in.readString(0, false);
        this.reportItems = in.read(cache_reportItems, 1, false);
    }
}
