package Protocol.MProfileServer;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CSReportProfile extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<byte[]> cache_param = new ArrayList<byte[]>(Collections.singletonList(new byte[0]));

    public int profileID = 0;
    public int actionID = 0;
    public ArrayList<byte[]> param = null;

    public CSReportProfile() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.profileID, 0);
        out.write(this.actionID, 1);
        if (this.param != null) {
            out.write(this.param, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.profileID = in.read(this.profileID, 0, false);
        this.actionID = in.read(this.actionID, 1, false);
        this.param = in.read(cache_param, 2, false);
    }
}
