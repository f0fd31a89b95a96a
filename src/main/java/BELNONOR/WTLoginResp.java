/*
 * Holds a result code, a login key string and a login type, encoded at tags 0, 1 and 2 and all
 * required when decoding.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WTLoginResp extends JceStruct {
    /**
     * 结果码
     */
    public int result = 0;

    /**
     * session
     */
    public String loginKey = "";

    /**
     * 会话id类型
     */
    public int loginType = 0;

    public WTLoginResp() {
    }

    public WTLoginResp(int result, String loginKey, int loginType) {
        this.result = result;
        this.loginKey = loginKey;
        this.loginType = loginType;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.result = jceInputStream.read(this.result, 0, true);
        this.loginKey = jceInputStream.readString(1, true);
        // loginType sits at tag 2, after the string. The tag numbers, not the field order in the
        // class, must stay in step with writeTo.
        this.loginType = jceInputStream.read(this.loginType, 2, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.result, 0);
        jceOutputStream.write(this.loginKey, 1);
        jceOutputStream.write(this.loginType, 2);
    }

    static int cache_result;

}
