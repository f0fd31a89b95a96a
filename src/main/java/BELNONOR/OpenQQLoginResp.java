/*
 * Holds a login result: a result code, a UIN with its type, a login key, and an optional account
 * status with its date given both as a number and as a string. Tags 0 to 3 are required on decode
 * and 4 to 6 are optional. writeTo emits the same tags and drops only tag 6, when its string is
 * null.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OpenQQLoginResp extends JceStruct
{

    public OpenQQLoginResp()
    {
        result = 0;
        UIN = 0L;
        loginkey = "";
        uinType = 0;
        accountStatus = 0;
        accountStatusDate = 0L;
        accountStatusDateStr = "";
    }

    /**
     * For the optional numeric tags 4 and 5, the current values are passed as fallbacks. After the
     * default constructor those values are 0, so a reply without account status decodes with
     * accountStatus 0 and accountStatusDate 0.
     */
    public void readFrom(JceInputStream jceinputstream)
    {
        result = jceinputstream.read(result, 0, true);
        UIN = jceinputstream.read(UIN, 1, true);
        loginkey = jceinputstream.readString(2, true);
        uinType = jceinputstream.read(uinType, 3, true);
        accountStatus = jceinputstream.read(accountStatus, 4, false);
        accountStatusDate = jceinputstream.read(accountStatusDate, 5, false);
        accountStatusDateStr = jceinputstream.readString(6, false);
    }

    /**
     * accountStatus and accountStatusDate are primitives and are written on every call. A response
     * encoded here therefore always carries tags 4 and 5, even when both hold 0.
     */
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(result, 0);
        jceoutputstream.write(UIN, 1);
        jceoutputstream.write(loginkey, 2);
        jceoutputstream.write(uinType, 3);
        jceoutputstream.write(accountStatus, 4);
        jceoutputstream.write(accountStatusDate, 5);
        if(accountStatusDateStr != null)
            jceoutputstream.write(accountStatusDateStr, 6);
    }

    public OpenQQLoginResp(int resultValue, long uinValue, String loginkeyValue, int uinTypeValue, int accountStatusValue, long accountStatusDateValue, String accountStatusDateStrValue)
    {
        result = 0;
        UIN = 0L;
        loginkey = "";
        uinType = 0;
        accountStatus = 0;
        accountStatusDate = 0L;
        accountStatusDateStr = "";
        result = resultValue;
        UIN = uinValue;
        loginkey = loginkeyValue;
        uinType = uinTypeValue;
        accountStatus = accountStatusValue;
        accountStatusDate = accountStatusDateValue;
        accountStatusDateStr = accountStatusDateStrValue;
    }

    static int cache_result;
    public int result;
    public long UIN;
    public String loginkey;
    public int uinType;
    public int accountStatus;
    public long accountStatusDate;
    public String accountStatusDateStr;

}
