package GaldeDor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SCConfInfo extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<ServerConfInfo> cache_vecConfInfo = new ArrayList<ServerConfInfo>(Collections.singletonList(new ServerConfInfo()));

    public int taskId = 0;
    public ArrayList<ServerConfInfo> vecConfInfo = null;

    public SCConfInfo() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.taskId, 0);
        if (this.vecConfInfo != null) {
            out.write(this.vecConfInfo, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.taskId = in.read(this.taskId, 0, false);
        this.vecConfInfo = in.read(cache_vecConfInfo, 1, false);
    }
}
