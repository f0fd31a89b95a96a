package Protocol.MManufacturerPush;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CSManuPushResultReport extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static byte[] cache_respData = new byte[0];

    public int pushType = 0;
    public int pushResult = 0;
    public int manu = 0;
    public String taskid = "";
    public int eClientT = 0;
    public byte[] respData = null;

    public CSManuPushResultReport() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.pushType, 0);
        out.write(this.pushResult, 1);
        out.write(this.manu, 2);
        if (this.taskid != null) {
            out.write(this.taskid, 3);
        }
        out.write(this.eClientT, 4);
        if (this.respData != null) {
            out.write(this.respData, 5);
        }
    }

    public void readFrom(JceInputStream in) {
        this.pushType = in.read(this.pushType, 0, false);
        this.pushResult = in.read(this.pushResult, 1, false);
        this.manu = in.read(this.manu, 2, false);
        this.taskid = in.readString(3, false);
        this.eClientT = in.read(this.eClientT, 4, false);
        this.respData = in.read(cache_respData, 5, false);
    }
}
