/*
 * Holds one question and its answer as the required string tags 0 and 1 of a JCE struct.
 * SaveSecurityProblemReq and SecurityProblemInfo use it as the element type of their lists.
 */
package MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SecurityProblem extends JceStruct {
    public String question = "";
    public String answer = "";

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.question = jceInputStream.readString(0, true);
        this.answer = jceInputStream.readString(1, true);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.question, 0);
        jceOutputStream.write(this.answer, 1);
    }

    public SecurityProblem(String question, String answer) {
        this.question = "";
        this.answer = "";
        this.question = question;
        this.answer = answer;
    }

    /**
     * Both strings start empty, so writing a bare instance puts two empty strings at tags 0 and 1.
     */
    public SecurityProblem() {
        this.question = "";
        this.answer = "";
    }
}
