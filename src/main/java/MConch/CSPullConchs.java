package MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CSPullConchs extends JceStruct {
    public int cmdId = 0;

    public CSPullConchs() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.cmdId, 0);
    }

    public void readFrom(JceInputStream in) {
        this.cmdId = in.read(this.cmdId, 0, false);
    }
}
