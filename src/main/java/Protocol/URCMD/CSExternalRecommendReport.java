package Protocol.URCMD;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CSExternalRecommendReport extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<RcmdReport> cache_reportData = new ArrayList<RcmdReport>(Collections.singletonList(new RcmdReport()));

    public ArrayList<RcmdReport> reportData = null;

    public CSExternalRecommendReport() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.reportData != null) {
            out.write(this.reportData, 0);
        }
    }

    public void readFrom(JceInputStream in) {
        this.reportData = in.read(cache_reportData, 0, false);
    }
}
