/*
 * Serializes a request whose first six fields, at tags 0 to 5, are required when read and always
 * written. guid and imsi, at tags 6 and 7, are optional: writeTo skips them when null, and
 * readFrom accepts streams that lack them.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WTLoginReq extends JceStruct {
    /**
     * app id
     */
    public int app = 0;

    /**
     * uin
     */
    public long UIN = 0L;

    /**
     * A2
     */
    public String A2 = "";

    /**
     * lc
     */
    public String lc = "";

    /**
     * imei，唯一标识手机
     */
    public String imei = "";

    /**
     * skey
     */
    public String skey = "";

    public String guid = "";

    public String imsi = "";

    public WTLoginReq() {
    }

    public WTLoginReq(int app, long UIN, String A2, String lc, String imei, String skey, String guid, String imsi) {
        this.app = app;
        this.UIN = UIN;
        this.A2 = A2;
        this.lc = lc;
        this.imei = imei;
        this.skey = skey;
        this.guid = guid;
        this.imsi = imsi;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.app = jceInputStream.read(this.app, 0, true);
        // UIN is a long, so this call selects the long overload of read, with the current value
        // passed in as the fallback.
        this.UIN = jceInputStream.read(this.UIN, 1, true);
        this.A2 = jceInputStream.readString(2, true);
        this.lc = jceInputStream.readString(3, true);
        this.imei = jceInputStream.readString(4, true);
        this.skey = jceInputStream.readString(5, true);
        this.guid = jceInputStream.readString(6, false);
        this.imsi = jceInputStream.readString(7, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.app, 0);
        jceOutputStream.write(this.UIN, 1);
        jceOutputStream.write(this.A2, 2);
        jceOutputStream.write(this.lc, 3);
        jceOutputStream.write(this.imei, 4);
        jceOutputStream.write(this.skey, 5);
        // guid and imsi are copied to locals and written only when non-null, which matches the
        // optional flag used for tags 6 and 7 in readFrom.
        String guid = this.guid;
        if (guid != null) {
            jceOutputStream.write(guid, 6);
        }

        String imsi = this.imsi;
        if (imsi != null) {
            jceOutputStream.write(imsi, 7);
        }
    }

    static int cache_app;
}
