/*
 * Holds one required int return code at tag 0 as a JCE struct. A stream without tag 0 fails to
 * decode, and writeTo always writes it.
 */
package MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VerifySecurityProblemResp extends JceStruct {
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
     * The zero set first is replaced by the argument at once.
     */
    public VerifySecurityProblemResp(int retCode) {
        this.retCode = 0;
        this.retCode = retCode;
    }

    public VerifySecurityProblemResp() {
        this.retCode = 0;
    }
}
