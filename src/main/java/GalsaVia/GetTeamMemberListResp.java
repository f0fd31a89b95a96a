/*
 * Reply with a return code at tag 0 and an optional list of TeamMemberInfo entries at tag 1. The
 * list is decoded with the help of a one-element sample list set up once in the static block, and
 * writeTo omits tag 1 when members is null.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetTeamMemberListResp extends JceStruct {
    static int cache_retcode;
    /**
     * Its one TeamMemberInfo entry gives the reader an element instance for list decoding, since
     * the generic type is erased at run time.
     */
    static ArrayList<TeamMemberInfo> cache_members;
    public int retcode;
    public ArrayList<TeamMemberInfo> members;

    static {
        GetTeamMemberListResp.cache_retcode = 0;
        GetTeamMemberListResp.cache_members = new ArrayList<TeamMemberInfo>();
        final TeamMemberInfo teamMemberInfo = new TeamMemberInfo();
        GetTeamMemberListResp.cache_members.add(teamMemberInfo);
    }

    public GetTeamMemberListResp() {
        this.retcode = 0;
        this.members = null;
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.retcode = jceInputStream.read(this.retcode, 0, true);
        // The unchecked cast relies on the reader building entries of the sample element's type.
        this.members = (ArrayList<TeamMemberInfo>) jceInputStream.read((Object) GetTeamMemberListResp.cache_members, 1, false);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
        // An empty list is still written; only null leaves tag 1 out.
        if (this.members != null) {
            jceOutputStream.write(this.members, 1);
        }
    }

    public GetTeamMemberListResp(final int retcode, final ArrayList<TeamMemberInfo> members) {
        this.retcode = 0;
        this.members = null;
        this.retcode = retcode;
        this.members = members;
    }
}
