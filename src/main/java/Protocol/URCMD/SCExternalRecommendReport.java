package Protocol.URCMD;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SCExternalRecommendReport extends JceStruct {
    public int ret = 0;

    public SCExternalRecommendReport() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.ret, 0);
    }

    public void readFrom(JceInputStream in) {
        this.ret = in.read(this.ret, 0, false);
    }
}
