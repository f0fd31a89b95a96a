/*
 * Wraps one MobileInfo as the single required tag 0 of a JCE struct.
 */
package MMGR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetSecurityProblemReq extends JceStruct {
    /**
     * This shared blank MobileInfo is passed to the decoder as the type template for tag 0.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    public MobileInfo mobileInfo = null;

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
    }

    /**
     * mobileInfo starts null in the no-arg constructor, and writeTo writes tag 0 without a null
     * check.
     */
    public GetSecurityProblemReq(MobileInfo mobileInfo) {
        this.mobileInfo = null;
        this.mobileInfo = mobileInfo;
    }

    public GetSecurityProblemReq() {
        this.mobileInfo = null;
    }
}
