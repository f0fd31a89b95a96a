/*
 * A JCE record for one coupon: six optional string fields at tags 0 to 5 and an optional list of
 * MidasCardInfo at tag 6. least_price and amt are held as strings, not numbers. readFrom and
 * writeTo use the same tag numbers, and writeTo skips null fields, so a coupon decoded without tag
 * 6 re-encodes without it.
 */
package Protocol.MMGR_MC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MidasCoupon extends JceStruct {

    /**
     * One-element sample list, built once in the static block, whose empty MidasCardInfo tells the
     * stream how to decode each entry at tag 6.
     */
    static ArrayList<MidasCardInfo> cache_card_info;

    public String card_id;
    public String title;
    public String logo;
    public String coupon_type;
    public String least_price;
    public String amt;
    public ArrayList<MidasCardInfo> card_info;

    public MidasCoupon() {
        card_id = "";
        title = "";
        logo = "";
        coupon_type = "";
        least_price = "";
        amt = "";
        // card_info starts null, unlike the strings, so a freshly built coupon writes no tag 6.
        card_info = null;
    }

    public JceStruct newInit() {
        return new MidasCoupon();
    }

    public void readFrom(JceInputStream jceinputstream) {
        card_id = jceinputstream.readString(0, false);
        title = jceinputstream.readString(1, false);
        logo = jceinputstream.readString(2, false);
        coupon_type = jceinputstream.readString(3, false);
        least_price = jceinputstream.readString(4, false);
        amt = jceinputstream.readString(5, false);
        card_info = (ArrayList<MidasCardInfo>) jceinputstream.read(cache_card_info, 6, false);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        if (card_id != null) {
            jceoutputstream.write(card_id, 0);
        }
        if (title != null) {
            jceoutputstream.write(title, 1);
        }
        if (logo != null) {
            jceoutputstream.write(logo, 2);
        }
        if (coupon_type != null) {
            jceoutputstream.write(coupon_type, 3);
        }
        if (least_price != null) {
            jceoutputstream.write(least_price, 4);
        }
        if (amt != null) {
            jceoutputstream.write(amt, 5);
        }
        if (card_info != null) {
            jceoutputstream.write(card_info, 6);
        }
    }

    static {
        cache_card_info = new ArrayList<>();
        MidasCardInfo tmp = new MidasCardInfo();
        cache_card_info.add(tmp);
    }
}
