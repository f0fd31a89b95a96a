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
    static MemberPrivileges cache_member_privileges = new MemberPrivileges();

    public RetInfo ret_info = null;
    /** The user's AI portrait quota and purchases, with the server's time in seconds. */
    public MemberPrivileges member_privileges = null;
    public long server_ts = 0L;

    public PermissionVerifyResp() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.ret_info != null) {
            out.write(this.ret_info, 0);
        }
        if (this.member_privileges != null) {
            out.write(this.member_privileges, 1);
        }
        out.write(this.server_ts, 2);
    }

    public void readFrom(JceInputStream in) {
        this.ret_info = in.read(cache_ret_info, 0, false);
        this.member_privileges = in.read(cache_member_privileges, 1, false);
        this.server_ts = in.read(this.server_ts, 2, false);
    }
}
