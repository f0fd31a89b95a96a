package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CouponInfo extends JceStruct {
    public String couponCode = "";
    public int couponId = 0;
    public String couponString = "";
    public int status = 0;
    public int cType = 0;

    public CouponInfo() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.couponCode != null) {
            out.write(this.couponCode, 0);
        }
        out.write(this.couponId, 1);
        if (this.couponString != null) {
            out.write(this.couponString, 2);
        }
        out.write(this.status, 3);
        out.write(this.cType, 4);
    }

    public void readFrom(JceInputStream in) {
        this.couponCode = in.readString(0, false);
        this.couponId = in.read(this.couponId, 1, false);
        this.couponString = in.readString(2, false);
        this.status = in.read(this.status, 3, false);
        this.cType = in.read(this.cType, 4, false);
    }
}
