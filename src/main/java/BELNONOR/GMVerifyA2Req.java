/*
 * Request struct that carries UIN, a loginkey string, device, locale and client-IP strings, an app
 * id, an optional guid and an integer product, under JCE tags 0 to 7. Tags 0 to 5 are required.
 * guid and product may be absent when the struct is read.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GMVerifyA2Req extends JceStruct {

    static int cache_product;

    //qq号码
    public long UIN = 0;

    //loginkey
    public String loginkey = "";

    //设备唯一标识(16进制)
    public String imei = "";

    //语言国家代码
    public String lc = "";

    //客户端IP地址
    public String clientIp = "";

    //应用ID
    public int appId = 0;

    //guid
    public String guid = "";

    //产品类型
    public int product = 0;

    public GMVerifyA2Req() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.UIN = jceInputStream.read(this.UIN, 0, true);
        this.loginkey = jceInputStream.readString(1, true);
        this.imei = jceInputStream.readString(2, true);
        this.lc = jceInputStream.readString(3, true);
        this.clientIp = jceInputStream.readString(4, true);
        this.appId = jceInputStream.read(this.appId, 5, true);
        this.guid = jceInputStream.readString(6, false);
        // The current value is passed as the default, so a stream without tag 7 leaves product as
        // it was, for example 0 on a newly built instance.
        this.product = jceInputStream.read(this.product, 7, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.UIN, 0);
        jceOutputStream.write(this.loginkey, 1);
        jceOutputStream.write(this.imei, 2);
        jceOutputStream.write(this.lc, 3);
        jceOutputStream.write(this.clientIp, 4);
        jceOutputStream.write(this.appId, 5);
        if (null != this.guid) {
            jceOutputStream.write(this.guid, 6);
        }
        // Unlike guid, product is written every time because an int cannot be null. Output from
        // this method therefore always contains tag 7.
        jceOutputStream.write(this.product, 7);
    }

    public GMVerifyA2Req(long UIN, String loginkey, String imei, String lc, String clientIp, int appId, String guid, int product) {
        this.UIN = UIN;
        this.loginkey = loginkey;
        this.imei = imei;
        this.lc = lc;
        this.clientIp = clientIp;
        this.appId = appId;
        this.guid = guid;
        this.product = product;
    }
}
