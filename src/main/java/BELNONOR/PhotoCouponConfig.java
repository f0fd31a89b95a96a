/*
 * Wraps a required list of CouponConfigItem at JCE tag 0. Decoding fails if the tag is absent, and
 * writeTo writes the list without a null check.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PhotoCouponConfig extends JceStruct
{

    public PhotoCouponConfig()
    {
        CouponList = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // The static sample list tells the decoder which element type to build, and the decoded
        // list is stored in CouponList.
        CouponList = (ArrayList)jceinputstream.read(cache_CouponList, 0, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(CouponList, 0);
    }

    public PhotoCouponConfig(ArrayList<CouponConfigItem> couponListValue)
    {
        CouponList = null;
        CouponList = couponListValue;
    }

    static ArrayList<CouponConfigItem> cache_CouponList;
    public ArrayList<CouponConfigItem> CouponList;

    /**
     * One default CouponConfigItem is added because the decoder takes the element type from an
     * entry of the sample list, so an empty sample would give it nothing to go by.
     */
    static 
    {
        cache_CouponList = new ArrayList<CouponConfigItem>();
        CouponConfigItem couponconfigitem = new CouponConfigItem();
        cache_CouponList.add(couponconfigitem);
    }
}
