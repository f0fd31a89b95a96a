/*
 * Response holding only a required int result at tag 0, decoded and encoded with no optional
 * fields, so a stream lacking tag 0 fails to decode.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BindAccountToQQResp extends JceStruct {

    static int cache_result = 0;
    public int result = 0;

    public BindAccountToQQResp() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.result = jceInputStream.read(this.result, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.result, 0);
    }

    public BindAccountToQQResp(int result) {
        this.result = result;
    }
}
