/*
 * Request struct that pairs an openId with UIN, loginkey, device, locale and client-IP strings, an
 * optional guid and an int product, under JCE tags 0 to 7. Compared with GMVerifyA2Req, it has
 * openId at tag 0 and no app id. As a result, UIN through clientIp sit one tag higher, while guid
 * and product keep tags 6 and 7.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GMVerifyReq extends JceStruct {

    static int cache_product;

    //QQPIMAC wx_openid
    public String openId = "";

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

    //guid
    public String guid = "";

    //产品类型
    public int product = 0;

    public GMVerifyReq() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.openId = jceInputStream.readString(0, true);
        this.UIN = jceInputStream.read(this.UIN, 1, true);
        this.loginkey = jceInputStream.readString(2, true);
        this.imei = jceInputStream.readString(3, true);
        this.lc = jceInputStream.readString(4, true);
        this.clientIp = jceInputStream.readString(5, true);
        this.guid = jceInputStream.readString(6, false);
        // A missing tag 7 keeps the current product value, which is 0 on a fresh instance.
        this.product = jceInputStream.read(this.product, 7, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.openId, 0);
        jceOutputStream.write(this.UIN, 1);
        jceOutputStream.write(this.loginkey, 2);
        jceOutputStream.write(this.imei, 3);
        jceOutputStream.write(this.lc, 4);
        jceOutputStream.write(this.clientIp, 5);
        if (null != this.guid) {
            jceOutputStream.write(this.guid, 6);
        }
        // Written even when it is 0, so a round trip through this class always carries tag 7.
        jceOutputStream.write(this.product, 7);
    }

    public GMVerifyReq(String openId, long UIN, String loginkey, String imei, String lc, String clientIp, String guid, int product) {
        this.openId = openId;
        this.UIN = UIN;
        this.loginkey = loginkey;
        this.imei = imei;
        this.lc = lc;
        this.clientIp = clientIp;
        this.guid = guid;
        this.product = product;
    }
}
