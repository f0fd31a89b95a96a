package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CSReportTipsResult extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<TipsResult> cache_tipsResultList = new ArrayList<TipsResult>(Collections.singletonList(new TipsResult()));

    public ArrayList<TipsResult> tipsResultList = null;

    public CSReportTipsResult() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.tipsResultList != null) {
            out.write(this.tipsResultList, 0);
        }
    }

    public void readFrom(JceInputStream in) {
        this.tipsResultList = in.read(cache_tipsResultList, 0, false);
    }
}
