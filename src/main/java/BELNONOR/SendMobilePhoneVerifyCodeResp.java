package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SendMobilePhoneVerifyCodeResp extends JceStruct {
    public int retCode = 0;

    public SendMobilePhoneVerifyCodeResp() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.retCode, 0);
    }

    public void readFrom(JceInputStream in) {
        this.retCode = in.read(this.retCode, 0, false);
    }
}
