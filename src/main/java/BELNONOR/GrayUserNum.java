/*
 * Pairs an int num (tag 0, required) with a date string (tag 1, optional). writeTo skips tag 1
 * when date is null, and readFrom does not demand it.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GrayUserNum extends JceStruct
{

    public GrayUserNum()
    {
        num = 0;
        date = "";
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        num = jceinputstream.read(num, 0, true);
        date = jceinputstream.readString(1, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(num, 0);
        // Both constructors start date as an empty string, so tag 1 is written unless a caller
        // sets date to null.
        if(date != null)
            jceoutputstream.write(date, 1);
    }

    public GrayUserNum(int num, String date)
    {
        this.num = 0;
        this.date = "";
        this.num = num;
        this.date = date;
    }

    public int num;
    public String date;
}
