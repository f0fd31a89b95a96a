package TMGR_DRAW;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class QueryArtTemplateListReq extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static MobileInfo cache_mobileInfo = new MobileInfo();

    public MobileInfo mobileInfo = null;

    public QueryArtTemplateListReq() {
    }

    public QueryArtTemplateListReq(MobileInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    public void writeTo(JceOutputStream out) {
        if (this.mobileInfo != null) {
            out.write(this.mobileInfo, 0);
        }
    }

    public void readFrom(JceInputStream in) {
        this.mobileInfo = in.read(cache_mobileInfo, 0, false);
    }
}
