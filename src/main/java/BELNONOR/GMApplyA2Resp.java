/*
 * Reply struct with a result code ret, the account number UIN and a loginkey string under JCE tags
 * 0, 1 and 2. All three are required on read and are written without condition, in the same order.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 在qq的log上下文中申请一个a2及其它相关信息
 */

public final class GMApplyA2Resp extends JceStruct {

    static int cache_ret;

    //BELNONORRetCode具体查看该枚举
    public int ret = 0;

    //qq号码
    public long UIN = 0;

    //loginkey
    public String loginkey = "";

    public GMApplyA2Resp() {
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
     * Fills all three fields. writeTo later writes loginkey with no null check.
     */
    public GMApplyA2Resp(int ret, long UIN, String loginkey) {
        this.ret = ret;
        this.UIN = UIN;
        this.loginkey = loginkey;
    }
}
