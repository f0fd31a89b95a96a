/*
 * Carries only a return code, as required tag 0; decoding a stream without that tag fails.
 */
package FENRENIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SetClouldClusterFlagResp extends JceStruct {

    static int cache_retCode;

    //返回码
    public int retCode = 0;

    public SetClouldClusterFlagResp() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.retCode = jceInputStream.read(this.retCode, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
    }

    public SetClouldClusterFlagResp(int retCode) {
        this.retCode = retCode;
    }
}
