/*
 * Holds a return code and a message that are encoded to or decoded from a JCE stream, with the
 * code at tag 0 and the message at tag 1.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VerifyGMH5TokenResp extends JceStruct {
    /**
     * 返回码
     */
    public int retcode = 0;

    /**
     * 服务器返回的错误信息
     */
    public String msg = "";

    public VerifyGMH5TokenResp() {
    }

    public VerifyGMH5TokenResp(int retcode, String msg) {
        this.retcode = retcode;
        this.msg = msg;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The current retcode is passed in as the fallback value, but the tag is required, so a
        // missing tag makes the read fail rather than fall back.
        this.retcode = jceInputStream.read(this.retcode, 0, true);
        this.msg = jceInputStream.readString(1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
        jceOutputStream.write(this.msg, 1);
    }

    static int cache_retcode;
}
