/*
 * Reply struct whose only content is the integer result code ret, read and written as required JCE
 * tag 0. A fresh instance holds 0 until readFrom or the constructor sets it.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GMStoreTokenResp extends JceStruct {

    static int cache_ret;

    //BELNONORRetCode具体查看该枚举
    public int ret = 0;

    public GMStoreTokenResp() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
    }

    public GMStoreTokenResp(int ret) {
        this.ret = ret;
    }
}
