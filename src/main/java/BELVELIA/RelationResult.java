/*
 * Pairs a string label (tag 0) with an int relation type (tag 1), both required when decoding and
 * always written when encoding.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RelationResult extends JceStruct {
    static int cache_relationType;
    public String label = "";
    public int relationType = 0;

    public RelationResult() {
    }

    public RelationResult(String label, int relationType) {
        this.label = label;
        this.relationType = relationType;
    }

    public void readFrom(JceInputStream _os) {
        // readString takes only the tag and the required flag; unlike the numeric reads, it has no
        // default value to pass.
        this.label = _os.readString(0, true);
        this.relationType = _os.read(this.relationType, 1, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.label, 0);
        _os.write(this.relationType, 1);
    }
}
