/*
 * Request struct that carries an account number UIN, an a2 string, device, locale and client-IP
 * strings, an app id and skey, encoded as a JCE struct under tags 0 to 8. Tags 0 to 6 are
 * required: readFrom fails if any of them is missing, and writeTo writes them without a null
 * check. Tags 7 (guid) and 8 (imsi) are optional and are written only when they are non-null.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 在qq的log上下文中申请一个a2及其它相关信息
 */

public final class GMApplyA2Req extends JceStruct {

    //qq号码
    public long UIN = 0;

    //qq a2
    public String a2 = "";

    //设备唯一标识(16进制)
    public String imei = "";

    //语言国家代码
    public String lc = "";

    //客户端IP地址
    public String clientIp = "";

    //应用ID
    public int appId = 0;

    //gSKEY
    public String skey = "";

    //guid
    public String guid = "";

    //imsi
    public String imsi = "";

    public GMApplyA2Req() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The field's current value is passed in as the default, which is the JCE reading idiom.
        // Because tag 0 is required, a stream without it makes the read fail rather than keep that
        // default.
        this.UIN = jceInputStream.read(this.UIN, 0, true);
        this.a2 = jceInputStream.readString(1, true);
        this.imei = jceInputStream.readString(2, true);
        this.lc = jceInputStream.readString(3, true);
        this.clientIp = jceInputStream.readString(4, true);
        this.appId = jceInputStream.read(this.appId, 5, true);
        this.skey = jceInputStream.readString(6, true);
        this.guid = jceInputStream.readString(7, false);
        this.imsi = jceInputStream.readString(8, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.UIN, 0);
        jceOutputStream.write(this.a2, 1);
        jceOutputStream.write(this.imei, 2);
        jceOutputStream.write(this.lc, 3);
        jceOutputStream.write(this.clientIp, 4);
        jceOutputStream.write(this.appId, 5);
        jceOutputStream.write(this.skey, 6);
        if (null != this.guid) {
            jceOutputStream.write(this.guid, 7);
        }
        if (null != this.imsi) {
            jceOutputStream.write(this.imsi, 8);
        }
    }

    /**
     * Stores the given references as they are. Passing null for guid or imsi leaves that tag out
     * of the encoded stream.
     */
    public GMApplyA2Req(long UIN, String a2, String imei, String lc, String clientIp, int appId, String skey, String guid, String imsi) {
        this.UIN = UIN;
        this.a2 = a2;
        this.imei = imei;
        this.lc = lc;
        this.clientIp = clientIp;
        this.appId = appId;
        this.skey = skey;
        this.guid = guid;
        this.imsi = imsi;
    }
}
