/*
 * A request that carries one MobileInfo struct under tag 0, required when read and always written.
 * The static block builds cache_mobileInfo once so readFrom knows which struct type to decode
 * into.
 */
package BELNONOR;

import IxroTia.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * This MobileInfo is the IxroTia type, not the BELVELIA one used by Invite2SSReq and Join2SSReq.
 */
public final class InviteFriendInitReq extends JceStruct
{

    public InviteFriendInitReq()
    {
        mobileInfo = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        mobileInfo = (MobileInfo)jceinputstream.read(cache_mobileInfo, 0, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(mobileInfo, 0);
    }

    public InviteFriendInitReq(MobileInfo mobileInfo)
    {
        this.mobileInfo = null;
        // The argument is stored as given, so the caller and the request share one MobileInfo
        // object.
        this.mobileInfo = mobileInfo;
    }

    static 
    {
        cache_mobileInfo = new MobileInfo();
    }

    public MobileInfo mobileInfo;
    static MobileInfo cache_mobileInfo;
}
