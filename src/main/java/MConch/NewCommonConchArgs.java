package MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class NewCommonConchArgs extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<String> cache_newParam = new ArrayList<String>(Collections.singletonList(""));

    public ArrayList<String> newParam = null;

    public NewCommonConchArgs() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.newParam != null) {
            out.write(this.newParam, 0);
        }
    }

    public void readFrom(JceInputStream in) {
        this.newParam = in.read(cache_newParam, 0, false);
    }
}
