/*
 * Response struct holding one integer return code at tag 0, which is required when read and always
 * written.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SpaceUpdateTipsResp extends JceStruct {
    static int cache_retCode = 0;
    public int retCode = 0;

    public SpaceUpdateTipsResp() {
    }

    public SpaceUpdateTipsResp(int retCode) {
        this.retCode = retCode;
    }

    /**
     * The current retCode is passed as the fallback value, but because the tag is required, an
     * absent tag raises a decode error instead of using it.
     */
    public void readFrom(JceInputStream jceInputStream) {
        this.retCode = jceInputStream.read(this.retCode, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
    }
}
