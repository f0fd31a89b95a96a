package MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class ConchResult extends JceStruct {
    public long taskId = 0L;
    public long taskSeqno = 0L;
    public int conchSeqno = 0;
    public int cmdId = 0;
    public int action = 0;
    public int phase = 0;
    public int result = 0;
    public int confirmType = 0;
    public int time = 0;

    public ConchResult() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.taskId, 0);
        out.write(this.taskSeqno, 1);
        out.write(this.conchSeqno, 2);
        out.write(this.cmdId, 3);
        out.write(this.action, 4);
        out.write(this.phase, 5);
        out.write(this.result, 6);
        out.write(this.confirmType, 7);
        out.write(this.time, 8);
    }

    public void readFrom(JceInputStream in) {
        this.taskId = in.read(this.taskId, 0, false);
        this.taskSeqno = in.read(this.taskSeqno, 1, false);
        this.conchSeqno = in.read(this.conchSeqno, 2, false);
        this.cmdId = in.read(this.cmdId, 3, false);
        this.action = in.read(this.action, 4, false);
        this.phase = in.read(this.phase, 5, false);
        this.result = in.read(this.result, 6, false);
        this.confirmType = in.read(this.confirmType, 7, false);
        this.time = in.read(this.time, 8, false);
    }
}
