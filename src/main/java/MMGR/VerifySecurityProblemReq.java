/*
 * Carries a MobileInfo at tag 0 and a list of answer strings at tag 1 as a JCE struct. Both tags
 * are required when reading and both are written without null checks.
 */
package MMGR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class VerifySecurityProblemReq extends JceStruct {
    static MobileInfo cache_mobileInfo;
    static ArrayList<String> cache_answers;
    public MobileInfo mobileInfo;
    public ArrayList<String> answers;

    static {
        // Both templates are built in this static block: the blank MobileInfo gives the type for
        // tag 0, and the single empty string marks tag 1's elements as strings.
        cache_mobileInfo = new MobileInfo();
        cache_answers = null;
        cache_answers = new ArrayList<>();
        cache_answers.add("");
    }

    public VerifySecurityProblemReq() {
        this.mobileInfo = null;
        this.answers = null;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.answers = (ArrayList) jceInputStream.read(cache_answers, 1, true);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.answers, 1);
    }

    /**
     * Sets both fields to null and then to the arguments, so the instance holds the caller's own
     * list object and not a copy.
     */
    public VerifySecurityProblemReq(MobileInfo mobileInfo, ArrayList<String> answers) {
        this.mobileInfo = null;
        this.answers = null;
        this.mobileInfo = mobileInfo;
        this.answers = answers;
    }
}
