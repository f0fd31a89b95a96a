/*
 * Holds the reply to a login key exchange: an int return code at tag 0 and a login key string at
 * tag 1. Both are required when decoding and written in the same tag order.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LoginKeyExchangeResp extends JceStruct
{

    public LoginKeyExchangeResp()
    {
    }

    public LoginKeyExchangeResp(int retcode, String loginkey)
    {
        this.retcode = retcode;
        this.loginkey = loginkey;
    }

    @Override
    public void readFrom(JceInputStream jceinputstream)
    {
        // Passing the current retcode gives the decoder both the int type to parse and the value
        // to return.
        retcode = jceinputstream.read(retcode, 0, true);
        loginkey = jceinputstream.readString(1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(retcode, 0);
        jceoutputstream.write(loginkey, 1);
    }

    public int retcode = 0;
    public String loginkey = "";
    static int cache_retcode = 0;

}
