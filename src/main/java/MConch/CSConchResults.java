package MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CSConchResults extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<ConchResult> cache_conchResultList = new ArrayList<ConchResult>(Collections.singletonList(new ConchResult()));

    public ArrayList<ConchResult> conchResultList = null;

    public CSConchResults() {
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
