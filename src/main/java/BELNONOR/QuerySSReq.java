/*
 * Request struct with a MobileInfo block at tag 0 and a boolean at tag 1, both required on read
 * and always written by writeTo. readFrom takes the struct type for tag 0 from cache_mobileInfo,
 * which the static initializer creates once for all instances. The default constructor leaves
 * mobileInfo null.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QuerySSReq extends JceStruct
{
    public MobileInfo mobileInfo;
    public boolean isUpdateQueryTimestamp;
    /**
     * Template for the BELVELIA MobileInfo at tag 0. ReadCouponReq and RequestPushTipsActionReq use
     * the IxroTia type of the same name, so these imports must not be swapped.
     */
    static MobileInfo cache_mobileInfo;
    
    public void readFrom(final JceInputStream inputStream) {
        this.mobileInfo = (MobileInfo)inputStream.read((JceStruct)QuerySSReq.cache_mobileInfo, 0, true);
        // Tag 1 is required, so the current value passed in is not a fallback here, and a stream
        // without tag 1 is rejected instead of keeping the field as it was.
        this.isUpdateQueryTimestamp = inputStream.read(this.isUpdateQueryTimestamp, 1, true);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write((JceStruct)this.mobileInfo, 0);
        jceOutputStream.write(this.isUpdateQueryTimestamp, 1);
    }
    
    public QuerySSReq() {
        this.mobileInfo = null;
        // isUpdateQueryTimestamp defaults to true, so a default-built request writes true at tag 1
        // unless the caller changes it.
        this.isUpdateQueryTimestamp = true;
    }
    
    public QuerySSReq(final MobileInfo mobileInfo, final boolean isUpdateQueryTimestamp) {
        this.mobileInfo = mobileInfo;
        this.isUpdateQueryTimestamp = isUpdateQueryTimestamp;
    }
    
    static {
        QuerySSReq.cache_mobileInfo = new MobileInfo();
    }
}
