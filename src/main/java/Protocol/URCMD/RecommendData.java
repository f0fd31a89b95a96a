package Protocol.URCMD;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class RecommendData extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static RecommendContent cache_content = new RecommendContent();
    static RecommendControl cache_control = new RecommendControl();
    static RecommendContext cache_recommentContext = new RecommendContext();

    public RecommendContent content = null;
    public RecommendControl control = null;
    public RecommendContext recommentContext = null;

    public RecommendData() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.content != null) {
            out.write(this.content, 0);
        }
        if (this.control != null) {
            out.write(this.control, 1);
        }
        if (this.recommentContext != null) {
            out.write(this.recommentContext, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.content = in.read(cache_content, 0, false);
        this.control = in.read(cache_control, 1, false);
        this.recommentContext = in.read(cache_recommentContext, 2, false);
    }
}
