/*
 * Pairs a required int return code at tag 0 with a required list of question strings at tag 1 as a
 * JCE struct. Both tags must be present to decode, and writeTo writes both without null checks.
 */
package MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetSecurityProblemResp extends JceStruct {
    static int cache_retCode;
    static ArrayList<String> cache_questions;
    public int retCode;
    public ArrayList<String> questions;

    static {
        // The single empty-string element added below marks tag 1's elements as strings for the
        // decoder.
        cache_retCode = 0;
        cache_questions = null;
        cache_questions = new ArrayList<>();
        cache_questions.add("");
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.retCode = jceInputStream.read(this.retCode, 0, true);
        this.questions = (ArrayList) jceInputStream.read(cache_questions, 1, true);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
        jceOutputStream.write(this.questions, 1);
    }

    /**
     * Both fields are reset first and then take the arguments, so a null questions argument leaves
     * the field null.
     */
    public GetSecurityProblemResp(int retCode, ArrayList<String> questions) {
        this.retCode = 0;
        this.questions = null;
        this.retCode = retCode;
        this.questions = questions;
    }

    public GetSecurityProblemResp() {
        this.retCode = 0;
        this.questions = null;
    }
}
