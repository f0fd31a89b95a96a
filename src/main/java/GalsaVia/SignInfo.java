/*
 * Holds a signature string at tag 0 and an expiry time as a long at tag 1. Both are required when
 * decoding, and writeTo emits them in the same tag order.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SignInfo extends JceStruct
{

    public SignInfo()
    {
    }

    public SignInfo(String sign, long expireTime)
    {
        this.sign = sign;
        this.expireTime = expireTime;
    }

    @Override
    public void readFrom(JceInputStream jceinputstream)
    {
        sign = jceinputstream.readString(0, true);
        // Because expireTime is a long, passing its current value selects the long read.
        expireTime = jceinputstream.read(expireTime, 1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(sign, 0);
        jceoutputstream.write(expireTime, 1);
    }

    public String sign = "";
    public long expireTime = 0L;

}
