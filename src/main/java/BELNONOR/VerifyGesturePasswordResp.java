/*
 * Wraps a single return code, which is written at tag 0 and read back from the same tag.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VerifyGesturePasswordResp extends JceStruct {
    /**
     * 返回码
     */
    public int retCode = 0;

    public VerifyGesturePasswordResp() {
    }

    public VerifyGesturePasswordResp(int retCode) {
        this.retCode = retCode;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // This read is optional: if tag 0 is absent, the current retCode is kept, which is 0 for a
        // new instance.
        this.retCode = jceInputStream.read(this.retCode, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
    }
}
