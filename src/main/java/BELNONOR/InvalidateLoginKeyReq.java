/*
 * A request whose only field, a BELVELIA MobileInfo under tag 0, is optional both ways: writeTo
 * skips it when null and readFrom does not require it.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class InvalidateLoginKeyReq extends JceStruct
{

    public InvalidateLoginKeyReq()
    {
        mobileInfo = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        mobileInfo = (MobileInfo)jceinputstream.read(cache_mobileInfo, 0, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        if(mobileInfo != null)
            jceoutputstream.write(mobileInfo, 0);
    }

    public InvalidateLoginKeyReq(MobileInfo mobileInfo)
    {
        this.mobileInfo = null;
        this.mobileInfo = mobileInfo;
    }

    static 
    {
        // readFrom uses this object as a template to decode tag 0 as a MobileInfo struct.
        cache_mobileInfo = new MobileInfo();
    }

    public MobileInfo mobileInfo;
    static MobileInfo cache_mobileInfo;
}
