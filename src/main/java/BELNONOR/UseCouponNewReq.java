package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class UseCouponNewReq extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static MobileInfo cache_mobileInfo = new MobileInfo();

    public MobileInfo mobileInfo = null;
    public int couponId = 0;
    public String couponCode = "";
    public String couponString = "";

    public UseCouponNewReq() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.mobileInfo != null) {
            out.write(this.mobileInfo, 0);
        }
        out.write(this.couponId, 1);
        if (this.couponCode != null) {
            out.write(this.couponCode, 2);
        }
        if (this.couponString != null) {
            out.write(this.couponString, 3);
        }
    }

    public void readFrom(JceInputStream in) {
        this.mobileInfo = in.read(cache_mobileInfo, 0, false);
        this.couponId = in.read(this.couponId, 1, false);
        this.couponCode = in.readString(2, false);
        this.couponString = in.readString(3, false);
    }
}
