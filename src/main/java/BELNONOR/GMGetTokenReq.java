/*
 * Request struct with a single required string, openId, stored under JCE tag 0. readFrom fails
 * without it, and writeTo writes it without condition.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 请求从服务端获取qqpim的access_token和refresh_token
 */

public final class GMGetTokenReq extends JceStruct {

    //微信open id
    public String openId = "";

    public GMGetTokenReq() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.openId = jceInputStream.readString(0, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.openId, 0);
    }

    /**
     * Sets the only field. Nothing else needs to be prepared before writeTo.
     */
    public GMGetTokenReq(String openId) {
        this.openId = openId;
    }
}
