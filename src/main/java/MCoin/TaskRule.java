package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class TaskRule extends JceStruct {
    public TaskRule() {
    }

    public void writeTo(JceOutputStream out) {
    }

    public void readFrom(JceInputStream in) {
    }
}
