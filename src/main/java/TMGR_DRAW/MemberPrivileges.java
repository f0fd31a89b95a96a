package TMGR_DRAW;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers (the AI portrait recharge records): the user's creation quota, each
 * entry a PurchasedInfo; every field is optional on the wire, at tags in declaration order.
 */
public final class MemberPrivileges extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<PurchasedInfo> cache_list = new ArrayList<PurchasedInfo>(Collections.singletonList(new PurchasedInfo()));

    public ArrayList<PurchasedInfo> vec_monthly_new_dh_num = null;
    public ArrayList<PurchasedInfo> vec_monthly_reset_dh_num = null;
    public ArrayList<PurchasedInfo> vec_purchased_new_dh = null;
    public ArrayList<PurchasedInfo> vec_purchased_reset_dh = null;

    public MemberPrivileges() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.vec_monthly_new_dh_num != null) {
            out.write(this.vec_monthly_new_dh_num, 0);
        }
        if (this.vec_monthly_reset_dh_num != null) {
            out.write(this.vec_monthly_reset_dh_num, 1);
        }
        if (this.vec_purchased_new_dh != null) {
            out.write(this.vec_purchased_new_dh, 2);
        }
        if (this.vec_purchased_reset_dh != null) {
            out.write(this.vec_purchased_reset_dh, 3);
        }
    }

    public void readFrom(JceInputStream in) {
        this.vec_monthly_new_dh_num = in.read(cache_list, 0, false);
        this.vec_monthly_reset_dh_num = in.read(cache_list, 1, false);
        this.vec_purchased_new_dh = in.read(cache_list, 2, false);
        this.vec_purchased_reset_dh = in.read(cache_list, 3, false);
    }
}
