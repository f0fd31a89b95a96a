package MUnitePush;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CSUnitePushReq extends JceStruct {
    public String titil = "";
    public String description = "";
    public String url_param = "";

    public CSUnitePushReq() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.titil != null) {
            out.write(this.titil, 0);
        }
        if (this.description != null) {
            out.write(this.description, 1);
        }
        if (this.url_param != null) {
            out.write(this.url_param, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.titil = in.readString(0, false);
        this.description = in.readString(1, false);
        this.url_param = in.readString(2, false);
    }
}
