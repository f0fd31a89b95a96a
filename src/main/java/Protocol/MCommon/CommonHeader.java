package Protocol.MCommon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CommonHeader extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static HeaderExtra cache_extra = new HeaderExtra();

    public String sessionId = "";
    public int buildno = 0;
    public int netType = 0;
    public int simType = 0;
    public int customId = 0;
    public String token = "";
    public int productId = 0;
    public int subProductId = 0;
    public String channel = "";
    public String processTag = "";
    public HeaderExtra extra = null;

    public CommonHeader() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.sessionId != null) {
            out.write(this.sessionId, 0);
        }
        out.write(this.buildno, 1);
        out.write(this.netType, 2);
        out.write(this.simType, 3);
        out.write(this.customId, 4);
        if (this.token != null) {
            out.write(this.token, 5);
        }
        out.write(this.productId, 6);
        out.write(this.subProductId, 7);
        if (this.channel != null) {
            out.write(this.channel, 8);
        }
        if (this.processTag != null) {
            out.write(this.processTag, 9);
        }
        if (this.extra != null) {
            out.write(this.extra, 10);
        }
    }

    public void readFrom(JceInputStream in) {
        this.sessionId = in.readString(0, false);
        this.buildno = in.read(this.buildno, 1, false);
        this.netType = in.read(this.netType, 2, false);
        this.simType = in.read(this.simType, 3, false);
        this.customId = in.read(this.customId, 4, false);
        this.token = in.readString(5, false);
        this.productId = in.read(this.productId, 6, false);
        this.subProductId = in.read(this.subProductId, 7, false);
        this.channel = in.readString(8, false);
        this.processTag = in.readString(9, false);
        this.extra = in.read(cache_extra, 10, false);
    }
}
