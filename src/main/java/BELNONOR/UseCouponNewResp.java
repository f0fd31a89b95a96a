package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class UseCouponNewResp extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static CouponResponseInfo cache_couponInfo = new CouponResponseInfo();

    public int retcode = 0;
    public CouponResponseInfo couponInfo = null;

    public UseCouponNewResp() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.retcode, 0);
        if (this.couponInfo != null) {
            out.write(this.couponInfo, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.retcode = in.read(this.retcode, 0, false);
        this.couponInfo = in.read(cache_couponInfo, 1, false);
    }
}
