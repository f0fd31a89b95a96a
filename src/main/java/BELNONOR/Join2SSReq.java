/*
 * A request that carries a BELVELIA MobileInfo (tag 0), an inviteCode string (tag 1) and an isJoin
 * flag (tag 2). The first two are required on read and isJoin is optional, but writeTo emits all
 * three.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Join2SSReq extends JceStruct
{

    public Join2SSReq()
    {
        mobileInfo = null;
        inviteCode = "";
        // isJoin starts as true, so reading a message without tag 2 into a fresh object leaves
        // isJoin true.
        isJoin = true;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        mobileInfo = (MobileInfo)jceinputstream.read(cache_mobileInfo, 0, true);
        inviteCode = jceinputstream.readString(1, true);
        isJoin = jceinputstream.read(isJoin, 2, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(mobileInfo, 0);
        jceoutputstream.write(inviteCode, 1);
        jceoutputstream.write(isJoin, 2);
    }

    public Join2SSReq(MobileInfo mobileInfo, String inviteCode, boolean isJoin)
    {
        this.mobileInfo = null;
        this.inviteCode = "";
        this.isJoin = true;
        this.mobileInfo = mobileInfo;
        this.inviteCode = inviteCode;
        this.isJoin = isJoin;
    }

    static 
    {
        // This template makes readFrom decode tag 0 as the MobileInfo struct.
        cache_mobileInfo = new MobileInfo();
    }

    public MobileInfo mobileInfo;
    public String inviteCode;
    public boolean isJoin;
    static MobileInfo cache_mobileInfo;
}
