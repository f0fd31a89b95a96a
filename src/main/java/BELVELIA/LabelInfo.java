/*
 * Links an int label and an int relation type to a header hash string, as three required JCE tags.
 * toString prints label and relationType but leaves headerSha out.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LabelInfo extends JceStruct {

    public LabelInfo() {
        label = 0;
        headerSha = "";
        relationType = 0;
    }

    public LabelInfo(int labelValue, String sha, int relation) {
        label = 0;
        headerSha = "";
        relationType = 0;
        label = labelValue;
        headerSha = sha;
        relationType = relation;
    }

    public void readFrom(JceInputStream jceinputstream) {
        // Required ints at tags 0 and 2. The current field values are passed only as read defaults
        // and are replaced by the decoded numbers.
        label = jceinputstream.read(label, 0, true);
        headerSha = jceinputstream.readString(1, true);
        relationType = jceinputstream.read(relationType, 2, true);
    }

    @Override
	public String toString() {
		return "LabelInfo{" + "label=" + label + ", relationType=" + relationType + '}';
	}

	public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(label, 0);
        jceoutputstream.write(headerSha, 1);
        jceoutputstream.write(relationType, 2);
    }

    /**
     * The meaning of the label and relationType values is not defined in this class. They are
     * carried through unchanged.
     */
    public int label;
    public String headerSha;
    public int relationType;
}
