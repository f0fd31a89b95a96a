/*
 * A record of five values. ver, isGray and time sit under tags 0 to 2 and are required on read.
 * isQQVipUserOpenInPim and status sit under tags 3 and 4 and are optional on read. writeTo always
 * writes all five tags.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GrayUserInfo extends JceStruct
{

    public GrayUserInfo()
    {
        ver = 0;
        // Both booleans start as true, so reading a message without tag 3 into a fresh object
        // leaves isQQVipUserOpenInPim true.
        isGray = true;
        time = 0;
        isQQVipUserOpenInPim = true;
        status = 0;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        ver = jceinputstream.read(ver, 0, true);
        isGray = jceinputstream.read(isGray, 1, true);
        time = jceinputstream.read(time, 2, true);
        isQQVipUserOpenInPim = jceinputstream.read(isQQVipUserOpenInPim, 3, false);
        // If tag 4 is missing, status keeps its current value, which is 0 for an object built with
        // the no-argument constructor.
        status = jceinputstream.read(status, 4, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(ver, 0);
        jceoutputstream.write(isGray, 1);
        jceoutputstream.write(time, 2);
        jceoutputstream.write(isQQVipUserOpenInPim, 3);
        jceoutputstream.write(status, 4);
    }

    public GrayUserInfo(int ver, boolean isGray, int time, boolean isQQVipUserOpenInPim, int status)
    {
        this.ver = 0;
        this.isGray = true;
        this.time = 0;
        this.isQQVipUserOpenInPim = true;
        this.status = 0;
        this.ver = ver;
        this.isGray = isGray;
        this.time = time;
        this.isQQVipUserOpenInPim = isQQVipUserOpenInPim;
        this.status = status;
    }

    public int ver;
    public boolean isGray;
    public int time;
    public boolean isQQVipUserOpenInPim;
    public int status;
}
