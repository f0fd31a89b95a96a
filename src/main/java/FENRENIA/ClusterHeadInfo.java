package FENRENIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class ClusterHeadInfo extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static HeadInfo cache_head = new HeadInfo();

    public int id = 0;
    public HeadInfo head = null;

    public ClusterHeadInfo() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.id, 0);
        if (this.head != null) {
            out.write(this.head, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.id = in.read(this.id, 0, false);
        this.head = in.read(cache_head, 1, false);
    }
}
