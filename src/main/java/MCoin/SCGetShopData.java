/*
 * Shop data response with a required ret, a long stamp, two optional strings named resource and
 * stock, and two int counts, encoded at tags 0 to 5. readFrom and writeTo follow the same tag
 * order, and toString lists every field with the strings in single quotes.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SCGetShopData extends JceStruct {



    public int ret = 0;


    public long stamp = 0;


    public String resource = "";


    public String stock = "";


    public int rec_num = 0;


    public int mall_recnum = 0;

    public SCGetShopData() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Only ret is mandatory, and a stream missing any later int or long tag leaves that field
        // at its current value.
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.stamp = jceInputStream.read(this.stamp, 1, false);
        this.resource = jceInputStream.readString(2, false);
        this.stock = jceInputStream.readString(3, false);
        this.rec_num = jceInputStream.read(this.rec_num, 4, false);
        this.mall_recnum = jceInputStream.read(this.mall_recnum, 5, false);
    }

    public String toString() {
        // Null strings print as null inside the quotes, for example resource='null', because
        // string concatenation turns null into "null".
        return "SCGetShopData{ret=" + this.ret + ", stamp=" + this.stamp + ", resource='" + this.resource + '\'' + ", stock='" + this.stock + '\'' + ", rec_num=" + this.rec_num + ", mall_recnum=" + this.mall_recnum + '}';
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.stamp, 1);
        // resource and stock are the only fields left out on write, and only when null.
        if (this.resource != null) {
            jceOutputStream.write(this.resource, 2);
        }
        if (this.stock != null) {
            jceOutputStream.write(this.stock, 3);
        }
        jceOutputStream.write(this.rec_num, 4);
        jceOutputStream.write(this.mall_recnum, 5);
    }

    public SCGetShopData(int ret, long stamp, String resource, String stock, int rec_num, int mall_recnum) {
        this.ret = ret;
        this.stamp = stamp;
        this.resource = resource;
        this.stock = stock;
        this.rec_num = rec_num;
        this.mall_recnum = mall_recnum;
    }
}
