package TMGR_DRAW;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class RetInfo extends JceStruct {
    public int retcode = 0;

    public RetInfo() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.retcode, 0);
    }

    public void readFrom(JceInputStream in) {
        this.retcode = in.read(this.retcode, 0, false);
    }
}
