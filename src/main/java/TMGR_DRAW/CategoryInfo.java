package TMGR_DRAW;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CategoryInfo extends JceStruct {
    public int id = 0;
    public String name = "";
    public int level = 0;

    public CategoryInfo() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.id, 0);
        if (this.name != null) {
            out.write(this.name, 1);
        }
        out.write(this.level, 2);
    }

    public void readFrom(JceInputStream in) {
        this.id = in.read(this.id, 0, false);
        this.name = in.readString(1, false);
        this.level = in.read(this.level, 2, false);
    }
}
