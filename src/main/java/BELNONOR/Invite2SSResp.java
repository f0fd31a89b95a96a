/*
 * A response that pairs an int iRet (tag 0) with an inviteCode string (tag 1). Both are required
 * on read and always written, in that tag order.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Invite2SSResp extends JceStruct
{

    public Invite2SSResp()
    {
        iRet = 0;
        inviteCode = "";
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        iRet = jceinputstream.read(iRet, 0, true);
        // A message without tag 1 fails to decode instead of keeping the empty default.
        inviteCode = jceinputstream.readString(1, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(iRet, 0);
        jceoutputstream.write(inviteCode, 1);
    }

    public Invite2SSResp(int iRet, String inviteCode)
    {
        this.iRet = 0;
        this.inviteCode = "";
        this.iRet = iRet;
        this.inviteCode = inviteCode;
    }

    public int iRet;
    public String inviteCode;
    static int cache_iRet;
}
