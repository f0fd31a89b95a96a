package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CouponResponseInfo extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static CouponInfo cache_couponInfo = new CouponInfo();
    static ResponseWording cache_wordInfo = new ResponseWording();

    public CouponInfo couponInfo = null;
    public ResponseWording wordInfo = null;

    public CouponResponseInfo() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.couponInfo != null) {
            out.write(this.couponInfo, 0);
        }
        if (this.wordInfo != null) {
            out.write(this.wordInfo, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.couponInfo = in.read(cache_couponInfo, 0, false);
        this.wordInfo = in.read(cache_wordInfo, 1, false);
    }
}
