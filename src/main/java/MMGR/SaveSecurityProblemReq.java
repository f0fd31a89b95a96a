/*
 * Sends a MobileInfo at tag 0 and a list of SecurityProblem question and answer pairs at tag 1 as
 * a JCE struct. Both tags are required on reading and both are written without null checks. An
 * instance made by the no-arg constructor has both fields null until they are set.
 */
package MMGR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SaveSecurityProblemReq extends JceStruct {
    /**
     * These are shared decoding templates: a blank MobileInfo for tag 0, and a list whose one
     * blank SecurityProblem gives the element type for tag 1.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static ArrayList<SecurityProblem> cache_securityProblems;
    public MobileInfo mobileInfo;
    public ArrayList<SecurityProblem> securityProblems;

    static {
        cache_securityProblems = null;
        cache_securityProblems = new ArrayList<>();
        cache_securityProblems.add(new SecurityProblem());
    }

    public SaveSecurityProblemReq() {
        this.mobileInfo = null;
        this.securityProblems = null;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.securityProblems = (ArrayList) jceInputStream.read(cache_securityProblems, 1, true);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.securityProblems, 1);
    }

    public SaveSecurityProblemReq(MobileInfo mobileInfo, ArrayList<SecurityProblem> securityProblems) {
        this.mobileInfo = null;
        this.securityProblems = null;
        this.mobileInfo = mobileInfo;
        this.securityProblems = securityProblems;
    }
}
