/*
 * Carries an account id and an H5 token as a JCE struct, writing them at tags 0 and 1 and reading
 * them back from the same tags.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VerifyGMH5TokenReq extends JceStruct {
    /**
     * 登录微信或QQ的openid
     */
    public String accountId = "";

    /**
     * GameMaster H5页面传过来的token
     */
    public String h5Token = "";

    public VerifyGMH5TokenReq() {
    }

    public VerifyGMH5TokenReq(String accountId, String h5Token) {
        this.accountId = accountId;
        this.h5Token = h5Token;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Both tags are read as required, so a stream lacking either one fails to decode instead
        // of leaving the empty default in place.
        this.accountId = jceInputStream.readString(0, true);
        this.h5Token = jceInputStream.readString(1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.accountId, 0);
        jceOutputStream.write(this.h5Token, 1);
    }
}
