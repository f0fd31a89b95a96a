package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SetHeadAndNameResp extends JceStruct {
    public int iRet = 0;

    public SetHeadAndNameResp() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.iRet, 0);
    }

    public void readFrom(JceInputStream in) {
        this.iRet = in.read(this.iRet, 0, false);
    }
}
