/*
 * Response with two required int fields, result at tag 0 and status at tag 1; a stream missing
 * either tag cannot be decoded.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ApplyMMGRPluginPriorityResp extends JceStruct {

    static int cache_result = 0;
    public int result = 0;
    public int status = 0;

    public ApplyMMGRPluginPriorityResp() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // The field values passed to read act as fallbacks, but the required flag never lets them
        // take effect.
        this.result = jceInputStream.read(this.result, 0, true);
        this.status = jceInputStream.read(this.status, 1, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.result, 0);
        jceOutputStream.write(this.status, 1);
    }

    public ApplyMMGRPluginPriorityResp(int result, int status) {
        this.result = result;
        this.status = status;
    }
}
