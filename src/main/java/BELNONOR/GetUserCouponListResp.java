/*
 * Carries a return code and a list of CouponResponseInfo entries over JCE. retcode is tag 0 and
 * the list is tag 1. readFrom and writeTo use the same tags, so any change to one must be made in
 * the other.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetUserCouponListResp extends JceStruct
{

    public GetUserCouponListResp()
    {
        retcode = 0;
        couponList = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        retcode = jceinputstream.read(retcode, 0, true);
        // cache_couponList is built once in the static block with one sample element, and it tells
        // the reader which element type the list holds.
        couponList = (ArrayList)jceinputstream.read(cache_couponList, 1, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(retcode, 0);
        jceoutputstream.write(couponList, 1);
    }

    public GetUserCouponListResp(int retcode, ArrayList<CouponResponseInfo> couponList)
    {
        this.retcode = 0;
        this.couponList = null;
        this.retcode = retcode;
        this.couponList = couponList;
    }

    static 
    {
        cache_couponList = new ArrayList<CouponResponseInfo>();
        CouponResponseInfo couponresponseinfo = new CouponResponseInfo();
        GetUserCouponListResp.cache_couponList.add(couponresponseinfo);
    }

    public int retcode;
    public ArrayList<CouponResponseInfo> couponList;
    static int cache_retcode;
    static ArrayList<CouponResponseInfo> cache_couponList;
}
