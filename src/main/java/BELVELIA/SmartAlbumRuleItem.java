/*
 * Wraps one string value as a JCE struct at tag 0. readFrom treats a missing tag 0 as an error,
 * and writeTo always writes it.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SmartAlbumRuleItem extends JceStruct {
    public String val = "";

    public SmartAlbumRuleItem() {
    }

    public SmartAlbumRuleItem(String val) {
        this.val = val;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.val = jceInputStream.readString(0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.val, 0);
    }
}
