/*
 * Reply struct with two required values, the result code ret at JCE tag 0 and UIN at tag 1, read
 * and written in that order. Unlike GMVerifyA2Resp, it has no skey.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GMVerifyResp extends JceStruct {

    static int cache_ret;

    //BELNONORRetCode具体查看该枚举
    public int ret = 0;

    //UIN
    public long UIN = 0;

    public GMVerifyResp() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.UIN = jceInputStream.read(this.UIN, 1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.UIN, 1);
    }

    public GMVerifyResp(int ret, long UIN) {
        this.ret = ret;
        this.UIN = UIN;
    }
}
