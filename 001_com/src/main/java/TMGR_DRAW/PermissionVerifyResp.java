package TMGR_DRAW;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class PermissionVerifyResp extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static RetInfo cache_ret_info = new RetInfo();

    public RetInfo ret_info = null;

    public PermissionVerifyResp() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.ret_info != null) {
            out.write(this.ret_info, 0);
        }
    }

    public void readFrom(JceInputStream in) {
        this.ret_info = in.read(cache_ret_info, 0, false);
    }
}
