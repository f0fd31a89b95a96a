/*
 * Wraps a single optional MidasMPInfo at tag 0. It is decoded using a static empty MidasMPInfo as
 * the type template and written only when non-null.
 */
package Protocol.MMGR_MC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MidasCouponMpInfo extends JceStruct {

    static MidasMPInfo cache_unicoupon_mpinfo;
    public MidasMPInfo unicoupon_mpinfo;

    public MidasCouponMpInfo() {
        // Null by default, so encoding a fresh wrapper produces no fields.
        unicoupon_mpinfo = null;
    }

    public JceStruct newInit() {
        return new MidasCouponMpInfo();
    }

    public void readFrom(JceInputStream jceinputstream) {
        unicoupon_mpinfo = (MidasMPInfo) jceinputstream.read(cache_unicoupon_mpinfo, 0, false);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        if (unicoupon_mpinfo != null) {
            jceoutputstream.write(unicoupon_mpinfo, 0);
        }
    }

    static {
        cache_unicoupon_mpinfo = new MidasMPInfo();
    }
}
