package MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SoftVersion extends JceStruct {
    public int pversion = 0;
    public int cversion = 0;
    public int hotfix = 0;

    public SoftVersion() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.pversion, 0);
        out.write(this.cversion, 1);
        out.write(this.hotfix, 2);
    }

    public void readFrom(JceInputStream in) {
        this.pversion = in.read(this.pversion, 0, false);
        this.cversion = in.read(this.cversion, 1, false);
        this.hotfix = in.read(this.hotfix, 2, false);
    }
}
