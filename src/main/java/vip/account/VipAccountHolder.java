/*
 * JCE struct that wraps a single required VipAccount at tag 0.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VipAccountHolder extends JceStruct
{
    public VipAccount account = null;

    public VipAccountHolder()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // The shared static defaultAccount is passed as the read template that tells the stream
        // which struct type to decode; the result is cast back to VipAccount.
        this.account = (VipAccount) _is.read((JceStruct) defaultAccount, 0, true);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.account, 0);
    }

    public VipAccountHolder(VipAccount account)
    {
        this.account = account;
    }

    static VipAccount defaultAccount = new VipAccount();
}
