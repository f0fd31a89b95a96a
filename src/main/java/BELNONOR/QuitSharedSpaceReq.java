/*
 * Request struct carrying only a MobileInfo block at tag 0, required on read and always written,
 * where the static cache_mobileInfo tells readFrom which struct type to build and the default
 * constructor leaves mobileInfo null.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QuitSharedSpaceReq extends JceStruct
{
    /**
     * Uses the BELVELIA MobileInfo, as QuerySSReq does, not the IxroTia type.
     */
    public MobileInfo mobileInfo;
    static MobileInfo cache_mobileInfo;
    
    public void readFrom(final JceInputStream inputStream) {
        this.mobileInfo = (MobileInfo)inputStream.read((JceStruct)QuitSharedSpaceReq.cache_mobileInfo, 0, true);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write((JceStruct)this.mobileInfo, 0);
    }
    
    public QuitSharedSpaceReq() {
        this.mobileInfo = null;
    }
    
    public QuitSharedSpaceReq(final MobileInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }
    
    static {
        QuitSharedSpaceReq.cache_mobileInfo = new MobileInfo();
    }
}
