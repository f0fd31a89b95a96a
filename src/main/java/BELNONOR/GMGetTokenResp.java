/*
 * Reply struct that holds a result code ret and an access and refresh token string pair, encoded
 * as required JCE tags 0, 1 and 2 and read back in the same order.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GMGetTokenResp extends JceStruct {

    static int cache_ret;

    //BELNONORRetCode具体查看该枚举
    public int ret = 0;

    //微信access_token
    public String accessToken = "";

    //微信refresh_token
    public String refreshToken = "";

    public GMGetTokenResp() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // All three tags are required, so a reply has to carry both token tags even when ret
        // reports a failure, for example as empty strings.
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.accessToken = jceInputStream.readString(1, true);
        this.refreshToken = jceInputStream.readString(2, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.accessToken, 1);
        jceOutputStream.write(this.refreshToken, 2);
    }

    public GMGetTokenResp(int ret, String accessToken, String refreshToken) {
        this.ret = ret;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }
}
