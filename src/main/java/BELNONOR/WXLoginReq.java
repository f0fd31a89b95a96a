/*
 * Encodes a request made of six strings and one int flag. authCode, appId, lc and imei at tags 0
 * to 3 are required, while guid, imsi and setAccountStatus at tags 4 to 6 are optional when read.
 * writeTo mirrors this: it skips a null guid or imsi but always writes the int at tag 6, since a
 * primitive cannot be null.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXLoginReq extends JceStruct {
    /**
     * 授权code
     */
    public String authCode = "";

    /**
     * app id
     */
    public String appId = "";

    /**
     * lc
     */
    public String lc = "";

    /**
     * imei
     */
    public String imei = "";

    /**
     * 客户端的guid
     */
    public String guid = "";

    /**
     * 客户端的imsi
     */
    public String imsi = "";

    /**
     * 登录成功后请求账户状态
     */
    public int setAccountStatus = 0;

    public WXLoginReq() {
    }

    public WXLoginReq(String authCode, String appId, String lc, String imei, String guid, String imsi, int setAccountStatus) {
        this.authCode = authCode;
        this.appId = appId;
        this.lc = lc;
        this.imei = imei;
        this.guid = guid;
        this.imsi = imsi;
        this.setAccountStatus = setAccountStatus;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.authCode = jceInputStream.readString(0, true);
        this.appId = jceInputStream.readString(1, true);
        this.lc = jceInputStream.readString(2, true);
        this.imei = jceInputStream.readString(3, true);
        this.guid = jceInputStream.readString(4, false);
        this.imsi = jceInputStream.readString(5, false);
        // If tag 6 is absent, the current setAccountStatus is kept, which is 0 by default.
        this.setAccountStatus = jceInputStream.read(this.setAccountStatus, 6, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.authCode, 0);
        jceOutputStream.write(this.appId, 1);
        jceOutputStream.write(this.lc, 2);
        jceOutputStream.write(this.imei, 3);
        // Each optional string is copied to a local and written only when non-null, so a null
        // field leaves its tag out of the stream.
        String guid = this.guid;
        if (guid != null) {
            jceOutputStream.write(guid, 4);
        }

        String imsi = this.imsi;
        if (imsi != null) {
            jceOutputStream.write(imsi, 5);
        }

        jceOutputStream.write(this.setAccountStatus, 6);
    }
}
