/*
 * A JCE record that pairs a count at tag 0 with an optional list of MidasCoupon at tag 1. Both
 * tags are optional, and nothing here ties code_total_num to the size of coupons.
 */
package Protocol.MMGR_MC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MidasMPInfo extends JceStruct {

    static ArrayList<MidasCoupon> cache_coupons;

    public int code_total_num;
    public ArrayList<MidasCoupon> coupons;

    public MidasMPInfo() {
        code_total_num = 0;
        coupons = null;
    }

    public JceStruct newInit() {
        return new MidasMPInfo();
    }

    public void readFrom(JceInputStream jceinputstream) {
        code_total_num = jceinputstream.read(code_total_num, 0, false);
        coupons = (ArrayList<MidasCoupon>) jceinputstream.read(cache_coupons, 1, false);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        // A zero count is not written. readFrom passes the current value as the default, so a 0
        // survives the round trip.
        if (code_total_num != 0) {
            jceoutputstream.write(code_total_num, 0);
        }
        if (coupons != null) {
            jceoutputstream.write(coupons, 1);
        }
    }

    static {
        cache_coupons = new ArrayList<>();
        MidasCoupon tmp = new MidasCoupon();
        cache_coupons.add(tmp);
    }
}
