package TMGR_DRAW;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class QueryUserDhListResp extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static RetInfo cache_ret_info = new RetInfo();
    static ArrayList<DigitalHumanInfo> cache_digital_humans = new ArrayList<DigitalHumanInfo>(Collections.singletonList(new DigitalHumanInfo()));

    public RetInfo ret_info = null;
    public ArrayList<DigitalHumanInfo> digital_humans = null;

    public QueryUserDhListResp() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.ret_info != null) {
            out.write(this.ret_info, 0);
        }
        if (this.digital_humans != null) {
            out.write(this.digital_humans, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.ret_info = in.read(cache_ret_info, 0, false);
        this.digital_humans = in.read(cache_digital_humans, 1, false);
    }
}
