/*
 * Reply struct with a result code ret, UIN and an optional skey string under JCE tags 0, 1 and 2.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GMVerifyA2Resp extends JceStruct {

    static int cache_ret;

    //BELNONORRetCode具体查看该枚举
    public int ret = 0;

    //qq号码
    public long UIN = 0;

    //gSkey
    public String skey = "";

    public GMVerifyA2Resp() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.UIN = jceInputStream.read(this.UIN, 1, true);
        // skey is the only optional field. A reply may omit tag 2, and writeTo omits it when skey
        // is null, so both sides agree.
        this.skey = jceInputStream.readString(2, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.UIN, 1);
        if (null != this.skey) {
            jceOutputStream.write(this.skey, 2);
        }
    }

    public GMVerifyA2Resp(int ret, long UIN, String skey) {
        this.ret = ret;
        this.UIN = UIN;
        this.skey = skey;
    }
}
