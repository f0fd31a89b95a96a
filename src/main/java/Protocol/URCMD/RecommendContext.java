package Protocol.URCMD;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class RecommendContext extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static byte[] cache_context = new byte[0];

    public String taskId = "";
    public String sessionId = "";
    public byte[] context = null;

    public RecommendContext() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.taskId != null) {
            out.write(this.taskId, 0);
        }
        if (this.sessionId != null) {
            out.write(this.sessionId, 1);
        }
        if (this.context != null) {
            out.write(this.context, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.taskId = in.readString(0, false);
        this.sessionId = in.readString(1, false);
        this.context = in.read(cache_context, 2, false);
    }
}
