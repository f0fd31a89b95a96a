package MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class ConchTask extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<Conch> cache_conchList = new ArrayList<Conch>(Collections.singletonList(new Conch()));

    public long taskId = 0L;
    public long taskSeqno = 0L;
    public ArrayList<Conch> conchList = null;

    public ConchTask() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.taskId, 0);
        out.write(this.taskSeqno, 1);
        if (this.conchList != null) {
            out.write(this.conchList, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.taskId = in.read(this.taskId, 0, false);
        this.taskSeqno = in.read(this.taskSeqno, 1, false);
        this.conchList = in.read(cache_conchList, 2, false);
    }
}
