package MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SCPullConchs extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<ConchTask> cache_conchTaskList = new ArrayList<ConchTask>(Collections.singletonList(new ConchTask()));

    public int result = 0;
    public ArrayList<ConchTask> conchTaskList = null;

    public SCPullConchs() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.result, 0);
        if (this.conchTaskList != null) {
            out.write(this.conchTaskList, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.result = in.read(this.result, 0, false);
        this.conchTaskList = in.read(cache_conchTaskList, 1, false);
    }
}
