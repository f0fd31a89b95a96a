/*
 * Pairs two ints, a label and a relation type, as required JCE tags 0 and 1. readFrom and writeTo
 * must keep the same tag numbers, or encoded data will no longer line up with the fields.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RelationLabelInfo extends JceStruct {
    public int label = 0;
    public int relationType = 0;

    public RelationLabelInfo() {
    }

    public RelationLabelInfo(int label, int relationType) {
        this.label = label;
        this.relationType = relationType;
    }

    public void readFrom(JceInputStream _os) {
        this.label = _os.read(this.label, 0, true);
        this.relationType = _os.read(this.relationType, 1, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.label, 0);
        _os.write(this.relationType, 1);
    }
}
