package GaldeDor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CSConfInfo extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<ClientConfInfo> cache_vecInfo = new ArrayList<ClientConfInfo>(Collections.singletonList(new ClientConfInfo()));

    public int updatetype = 0;
    public ArrayList<ClientConfInfo> vecInfo = null;

    public CSConfInfo() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.updatetype, 0);
        if (this.vecInfo != null) {
            out.write(this.vecInfo, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.updatetype = in.read(this.updatetype, 0, false);
        this.vecInfo = in.read(cache_vecInfo, 1, false);
    }
}
