package MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CSConchPushResult extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<ConchPushResult> cache_conchResultList = new ArrayList<ConchPushResult>(Collections.singletonList(new ConchPushResult()));

    public ArrayList<ConchPushResult> conchResultList = null;

    public CSConchPushResult() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.conchResultList != null) {
            out.write(this.conchResultList, 0);
        }
    }

    public void readFrom(JceInputStream in) {
        this.conchResultList = in.read(cache_conchResultList, 0, false);
    }
}
