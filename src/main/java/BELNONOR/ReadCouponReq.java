/*
 * Request struct with a MobileInfo block at tag 0 and a list of integer coupon ids at tag 1, both
 * required on read and always written. Both static caches are built once in the static initializer
 * and act as type templates for the reader. The list template holds one Integer 0, which tells the
 * reader the type of the list's elements.
 */
package BELNONOR;

import IxroTia.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ReadCouponReq extends JceStruct
{
    /**
     * This is the IxroTia MobileInfo, not the BELVELIA type used by the shared-space requests.
     */
    public MobileInfo mobileInfo;
    public ArrayList<Integer> couponIdList;
    static MobileInfo cache_mobileInfo;
    static ArrayList<Integer> cache_couponIdList;
    
    public void readFrom(final JceInputStream inputStream) {
        this.mobileInfo = (MobileInfo)inputStream.read((JceStruct)ReadCouponReq.cache_mobileInfo, 0, true);
        this.couponIdList = (ArrayList<Integer>)inputStream.read((Object)ReadCouponReq.cache_couponIdList, 1, true);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write((JceStruct)this.mobileInfo, 0);
        jceOutputStream.write(this.couponIdList, 1);
    }
    
    public ReadCouponReq() {
        this.mobileInfo = null;
        // Both fields start null, so a default-built request carries no device info or ids until
        // they are set or read.
        this.couponIdList = null;
    }
    
    public ReadCouponReq(final MobileInfo mobileInfo, final ArrayList<Integer> couponIdList) {
        this.mobileInfo = mobileInfo;
        this.couponIdList = couponIdList;
    }
    
    static {
        ReadCouponReq.cache_mobileInfo = new MobileInfo();
        (ReadCouponReq.cache_couponIdList = new ArrayList<Integer>()).add(0);
    }
}
