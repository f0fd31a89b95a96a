/*
 * Carries the five strings of a login key exchange request and converts them to and from the JCE
 * tagged binary format. readFrom and writeTo use the same tags, 0 to 4, in the same order, so an
 * object written by writeTo can be restored by readFrom.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LoginKeyExchangeReq extends JceStruct
{

    public LoginKeyExchangeReq()
    {
    }

    public LoginKeyExchangeReq(String unionId, String loginkey, String imei, String lc, String account)
    {
        this.unionId = unionId;
        this.loginkey = loginkey;
        this.imei = imei;
        this.lc = lc;
        this.account = account;
    }

    @Override
    public void readFrom(JceInputStream jceinputstream)
    {
        // Every tag is read with the required flag set to true, so a stream lacking any of the
        // five fails to decode instead of leaving the empty-string default.
        unionId = jceinputstream.readString(0, true);
        loginkey = jceinputstream.readString(1, true);
        imei = jceinputstream.readString(2, true);
        lc = jceinputstream.readString(3, true);
        account = jceinputstream.readString(4, true);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(unionId, 0);
        jceoutputstream.write(loginkey, 1);
        jceoutputstream.write(imei, 2);
        jceoutputstream.write(lc, 3);
        jceoutputstream.write(account, 4);
    }

    public String unionId = "";
    public String loginkey = "";
    public String imei = "";
    public String lc = "";
    public String account = "";

}
