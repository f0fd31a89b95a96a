/*
 * Carries a required ret code and an optional url string, written under tags 0 and 1, and a null
 * url is left out of the encoding.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SCGetShopAddr extends JceStruct {


    public int ret = 0;


    public String url = "";

    public SCGetShopAddr() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        // readString is given no default, so the "" initializer does not survive a decode that
        // lacks tag 1.
        this.url = jceInputStream.readString(1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        if (this.url != null) {
            jceOutputStream.write(this.url, 1);
        }
    }

    public SCGetShopAddr(int ret, String url) {
        this.ret = ret;
        this.url = url;
    }
}
