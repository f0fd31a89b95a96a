/*
 * Request struct that carries openId with an access token and a refresh token under required JCE
 * tags 0, 1 and 2. The tokens use the same tags as in GMGetTokenResp, but tag 0 holds openId
 * instead of a result code.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 上传wx oauth获取的access_token和refresh_token
 */

public final class GMStoreTokenReq extends JceStruct {

    //微信open id
    public String openId = "";

    //微信access token
    public String accessToken = "";

    //微信refresh token
    public String refreshToken = "";

    public GMStoreTokenReq() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.openId = jceInputStream.readString(0, true);
        this.accessToken = jceInputStream.readString(1, true);
        this.refreshToken = jceInputStream.readString(2, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.openId, 0);
        jceOutputStream.write(this.accessToken, 1);
        jceOutputStream.write(this.refreshToken, 2);
    }

    /**
     * Keeps the three references as given. writeTo writes each of them with no null check.
     */
    public GMStoreTokenReq(String openId, String accessToken, String refreshToken) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }
}
