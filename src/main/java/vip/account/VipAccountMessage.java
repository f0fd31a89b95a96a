/*
 * JCE struct that pairs a required VipAccount at tag 0 with a required token string at tag 1, read
 * and written in that order.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VipAccountMessage extends JceStruct
{
    public VipAccount account = null;
    public String token = "";

    public VipAccountMessage()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // defaultAccount is one static instance shared by every message and serves here as the
        // read template for the embedded struct type.
        this.account = (VipAccount) _is.read((JceStruct) defaultAccount, 0, true);
        this.token = _is.readString(1, true);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.account, 0);
        _os.write(this.token, 1);
    }

    public VipAccountMessage(VipAccount account, String token)
    {
        this.account = account;
        this.token = token;
    }

    static VipAccount defaultAccount = new VipAccount();
}
