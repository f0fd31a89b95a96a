/*
 * Ties a uin string at tag 0 to a list of SecurityProblem entries at tag 1 as a JCE struct. Both
 * tags are required when reading and both are written unconditionally.
 */
package MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SecurityProblemInfo extends JceStruct {
    static ArrayList<SecurityProblem> cache_securityProblems;
    public String uin;
    public ArrayList<SecurityProblem> securityProblems;

    static {
        cache_securityProblems = null;
        cache_securityProblems = new ArrayList<>();
        // The one blank SecurityProblem lets the decoder build SecurityProblem elements for tag 1.
        cache_securityProblems.add(new SecurityProblem());
    }

    public SecurityProblemInfo() {
        this.uin = "";
        this.securityProblems = null;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.uin = jceInputStream.readString(0, true);
        this.securityProblems = (ArrayList) jceInputStream.read(cache_securityProblems, 1, true);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.uin, 0);
        jceOutputStream.write(this.securityProblems, 1);
    }

    /**
     * The defaults are set and then replaced by the arguments, so a null list argument leaves
     * securityProblems null.
     */
    public SecurityProblemInfo(String uin, ArrayList<SecurityProblem> securityProblems) {
        this.uin = "";
        this.securityProblems = null;
        this.uin = uin;
        this.securityProblems = securityProblems;
    }
}
