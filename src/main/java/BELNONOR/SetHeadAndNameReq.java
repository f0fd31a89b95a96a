package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SetHeadAndNameReq extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static MobileInfo cache_mobileInfo = new MobileInfo();

    public MobileInfo mobileInfo = null;
    public String headUrl = "";
    public String nickName = "";

    public SetHeadAndNameReq() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.mobileInfo != null) {
            out.write(this.mobileInfo, 0);
        }
        if (this.headUrl != null) {
            out.write(this.headUrl, 1);
        }
        if (this.nickName != null) {
            out.write(this.nickName, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.mobileInfo = in.read(cache_mobileInfo, 0, false);
        this.headUrl = in.readString(1, false);
        this.nickName = in.readString(2, false);
    }
}
