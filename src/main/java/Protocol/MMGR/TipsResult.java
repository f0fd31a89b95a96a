package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class TipsResult extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static byte[] cache_data = new byte[0];

    public String id = "";
    public int seqno = 0;
    public long time = 0L;
    public int source = 0;
    public int bid = 0;
    public int phase = 0;
    public byte[] data = null;

    public TipsResult() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.id != null) {
            out.write(this.id, 0);
        }
        out.write(this.seqno, 1);
        out.write(this.time, 2);
        out.write(this.source, 3);
        out.write(this.bid, 4);
        out.write(this.phase, 5);
        if (this.data != null) {
            out.write(this.data, 6);
        }
    }

    public void readFrom(JceInputStream in) {
        this.id = in.readString(0, false);
        this.seqno = in.read(this.seqno, 1, false);
        this.time = in.read(this.time, 2, false);
        this.source = in.read(this.source, 3, false);
        this.bid = in.read(this.bid, 4, false);
        this.phase = in.read(this.phase, 5, false);
        this.data = in.read(cache_data, 6, false);
    }
}
