package MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class Conch extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static byte[] cache_params = new byte[0];
    static TimeCtrl cache_time = new TimeCtrl();
    static TipsInfo cache_tips = new TipsInfo();

    public int cmdId = 0;
    public int conchSeqno = 0;
    public byte[] params = null;
    public TimeCtrl time = null;
    public TipsInfo tips = null;

    public Conch() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.cmdId, 0);
        out.write(this.conchSeqno, 1);
        if (this.params != null) {
            out.write(this.params, 2);
        }
        if (this.time != null) {
            out.write(this.time, 3);
        }
        if (this.tips != null) {
            out.write(this.tips, 4);
        }
    }

    public void readFrom(JceInputStream in) {
        this.cmdId = in.read(this.cmdId, 0, false);
        this.conchSeqno = in.read(this.conchSeqno, 1, false);
        this.params = in.read(cache_params, 2, false);
        this.time = in.read(cache_time, 3, false);
        this.tips = in.read(cache_tips, 4, false);
    }
}
