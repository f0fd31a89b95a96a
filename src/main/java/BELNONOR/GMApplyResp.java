/*
 * Reply struct with a result code ret, the account number UIN and a loginkey string, encoded as
 * required JCE tags 0, 1 and 2. Its layout matches GMApplyA2Resp field for field.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 返回申请到的微信qqpim的a2
 */

public final class GMApplyResp extends JceStruct {

    static int cache_ret;

    //BELNONORRetCode具体查看该枚举
    public int ret = 0;

    //qq号码
    public long UIN = 0;

    //loginkey
    public String loginkey = "";

    public GMApplyResp() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.UIN = jceInputStream.read(this.UIN, 1, true);
        this.loginkey = jceInputStream.readString(2, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.UIN, 1);
        jceOutputStream.write(this.loginkey, 2);
    }

    /**
     * Sets all three fields before writeTo, which writes loginkey with no null check.
     */
    public GMApplyResp(int ret, long UIN, String loginkey) {
        this.ret = ret;
        this.UIN = UIN;
        this.loginkey = loginkey;
    }
}
