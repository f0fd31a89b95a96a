package FENRENIA;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class GetUserClusterInfoReq extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static MobileInfo cache_mobileInfo = new MobileInfo();

    public MobileInfo mobileInfo = null;
    public int updateTime = 0;

    public GetUserClusterInfoReq() {
    }

    public GetUserClusterInfoReq(MobileInfo mobileInfo, int updateTime) {
        this.mobileInfo = mobileInfo;
        this.updateTime = updateTime;
    }

    public void writeTo(JceOutputStream out) {
        if (this.mobileInfo != null) {
            out.write(this.mobileInfo, 0);
        }
        out.write(this.updateTime, 1);
    }

    public void readFrom(JceInputStream in) {
        this.mobileInfo = in.read(cache_mobileInfo, 0, false);
        this.updateTime = in.read(this.updateTime, 1, false);
    }
}
