/*
 * A request that carries a BELVELIA MobileInfo struct under tag 0, always written and required on
 * read. The static cache object gives readFrom the struct type.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Invite2SSReq extends JceStruct
{

    public Invite2SSReq()
    {
        mobileInfo = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        mobileInfo = (MobileInfo)jceinputstream.read(cache_mobileInfo, 0, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        // There is no null check here: the field is written whatever it holds, which matches the
        // required read.
        jceoutputstream.write(mobileInfo, 0);
    }

    public Invite2SSReq(MobileInfo mobileInfo)
    {
        this.mobileInfo = null;
        this.mobileInfo = mobileInfo;
    }

    static 
    {
        // Type template so tag 0 decodes as the BELVELIA MobileInfo.
        cache_mobileInfo = new MobileInfo();
    }

    public MobileInfo mobileInfo;
    static MobileInfo cache_mobileInfo;
}
