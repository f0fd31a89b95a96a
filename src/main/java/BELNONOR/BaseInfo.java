/*
 * Wraps a single required string, tipsid, at tag 0; decoding fails when the tag is missing, and
 * writeTo always emits it.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BaseInfo extends JceStruct {

    public String tipsid = "";

    public BaseInfo() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.tipsid = jceInputStream.readString(0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.tipsid, 0);
    }

    public BaseInfo(String tipsid) {
        this.tipsid = tipsid;
    }
}
