/*
 * Request struct that holds two id strings, device, locale and client-IP strings, and an access
 * and refresh token pair, plus optional guid, productOpenId and imsi, under JCE tags 0 to 9.
 * readFrom and writeTo walk the tags in ascending order. Tags 0 to 6 are required and written as
 * they are. Tags 7 to 9 may be absent on read and are written only when they are non-null.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 在微信本身的上下文中申请一个QQPImac或者微信Android的loginkey
 */

public final class GMApplyReq extends JceStruct {

    //QQPIMAC wx_openid
    public String openId = "";

    //QQPIMAC wx_unionid, 如果没有填空白字符串
    public String unionId = "";

    //设备ID
    public String imei = "";

    //语言国家代码
    public String lc = "";

    //客户端IP地址
    public String clientIp = "";

    //wx通过oauth获取的accessToken
    public String accessToken = "";

    //wx通过oauth获取的refreshToken
    public String refreshToken = "";

    //guid
    public String guid = "";

    //productOpenID
    public String productOpenId = "";

    //imsi
    public String imsi = "";

    public GMApplyReq() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.openId = jceInputStream.readString(0, true);
        // Tag 1 is required, so having no union id is expressed as an empty string, which is the
        // field's default.
        this.unionId = jceInputStream.readString(1, true);
        this.imei = jceInputStream.readString(2, true);
        this.lc = jceInputStream.readString(3, true);
        this.clientIp = jceInputStream.readString(4, true);
        this.accessToken = jceInputStream.readString(5, true);
        this.refreshToken = jceInputStream.readString(6, true);
        // The fields are optional from tag 7 on, so a stream that stops at tag 6 still decodes,
        // and these fields come back null.
        this.guid = jceInputStream.readString(7, false);
        this.productOpenId = jceInputStream.readString(8, false);
        this.imsi = jceInputStream.readString(9, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.openId, 0);
        jceOutputStream.write(this.unionId, 1);
        jceOutputStream.write(this.imei, 2);
        jceOutputStream.write(this.lc, 3);
        jceOutputStream.write(this.clientIp, 4);
        jceOutputStream.write(this.accessToken, 5);
        jceOutputStream.write(this.refreshToken, 6);
        if (null != this.guid) {
            jceOutputStream.write(this.guid, 7);
        }
        if (null != this.productOpenId) {
            jceOutputStream.write(this.productOpenId, 8);
        }
        if (null != this.imsi) {
            jceOutputStream.write(this.imsi, 9);
        }
    }

    /**
     * Takes all ten values in tag order. Passing null for guid, productOpenId or imsi leaves that
     * tag out of the output.
     */
    public GMApplyReq(String openId, String unionId, String imei, String lc, String clientIp, String accessToken, String refreshToken, String guid, String productOpenId, String imsi) {
        this.openId = openId;
        this.unionId = unionId;
        this.imei = imei;
        this.lc = lc;
        this.clientIp = clientIp;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.guid = guid;
        this.productOpenId = productOpenId;
        this.imsi = imsi;
    }
}
