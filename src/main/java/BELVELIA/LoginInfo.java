/*
 * Login credentials made of an int login type plus open id, union id and token strings. All four
 * are required JCE tags 0 to 3, written and read in the same order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LoginInfo extends JceStruct {

    static int cache_loginType;

    public LoginInfo() {
        loginType = 0;
        openId = "";
        unionId = "";
        token = "";
    }

    public LoginInfo(int type, String openid, String unionid, String loginToken) {
        loginType = 0;
        openId = "";
        unionId = "";
        token = "";
        loginType = type;
        openId = openid;
        unionId = unionid;
        token = loginToken;
    }

    public void readFrom(JceInputStream jceinputstream) {
        loginType = jceinputstream.read(loginType, 0, true);
        openId = jceinputstream.readString(1, true);
        unionId = jceinputstream.readString(2, true);
        token = jceinputstream.readString(3, true);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        // Each field is written without a null check, unlike the optional tags elsewhere in this
        // package. Every string is therefore emitted even when it is empty.
        jceoutputstream.write(loginType, 0);
        jceoutputstream.write(openId, 1);
        jceoutputstream.write(unionId, 2);
        jceoutputstream.write(token, 3);
    }

    /**
     * The no-arg constructor starts loginType at 0 and each string at the empty string, so an
     * unfilled instance still writes all four tags.
     */
    public int loginType;
    public String openId;
    public String unionId;
    public String token;
}
