/*
 * Holds one required int return code at tag 0 as a JCE struct, so decoding fails if tag 0 is
 * missing.
 */
package MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SaveSecurityProblemResp extends JceStruct {
    static int cache_retCode;
    public int retCode = 0;

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.retCode = jceInputStream.read(this.retCode, 0, true);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
    }

    /**
     * The zero set first is replaced by the argument straight away.
     */
    public SaveSecurityProblemResp(int retCode) {
        this.retCode = 0;
        this.retCode = retCode;
    }

    public SaveSecurityProblemResp() {
        this.retCode = 0;
    }
}
