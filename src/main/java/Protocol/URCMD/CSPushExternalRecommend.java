package Protocol.URCMD;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CSPushExternalRecommend extends JceStruct {
    public int ret = 0;
    public String sessionId = "";
    public long pushid = 0L;

    public CSPushExternalRecommend() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.ret, 0);
        if (this.sessionId != null) {
            out.write(this.sessionId, 1);
        }
        out.write(this.pushid, 2);
    }

    public void readFrom(JceInputStream in) {
        this.ret = in.read(this.ret, 0, false);
        this.sessionId = in.readString(1, false);
        this.pushid = in.read(this.pushid, 2, false);
    }
}
