/*
 * Holds a return code at tag 0 and a data string at tag 1, and decoding fails if either tag is
 * missing.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WenzhiTranslateItfResp extends JceStruct {
    /**
     * 返回码
     */
    public int ret = 0;

    /**
     * 返回数据
     */
    public String data = "";

    public WenzhiTranslateItfResp() {
    }

    public WenzhiTranslateItfResp(int ret, String data) {
        this.ret = ret;
        this.data = data;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // this.ret is passed as the default for the int overload, but that default only matters
        // for optional reads, and this one is required.
        this.ret = jceInputStream.read(this.ret, 0, true);
        this.data = jceInputStream.readString(1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.data, 1);
    }
}
