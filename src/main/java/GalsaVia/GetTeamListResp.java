/*
 * Reply with a team list: a required return code at tag 0, then an optional list of TeamInfo
 * entries and two optional int counters at tags 1 to 3. The list is decoded with the help of a
 * one-element sample list built in the static block. writeTo skips the list when it is null but
 * always writes both counters.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetTeamListResp extends JceStruct {
    static int cache_retcode;
    /**
     * The single TeamInfo element lets the reader find the element type of the list, which
     * generics do not carry at run time.
     */
    static ArrayList<TeamInfo> cache_teaminfos;
    public int retcode;
    public ArrayList<TeamInfo> teaminfos;
    public int ownerTeamSize;
    public int availableCreateTeam;

    static {
        GetTeamListResp.cache_retcode = 0;
        GetTeamListResp.cache_teaminfos = new ArrayList<TeamInfo>();
        final TeamInfo teamInfo = new TeamInfo();
        GetTeamListResp.cache_teaminfos.add(teamInfo);
    }

    public GetTeamListResp() {
        this.retcode = 0;
        this.teaminfos = null;
        this.ownerTeamSize = 0;
        this.availableCreateTeam = 0;
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.retcode = jceInputStream.read(this.retcode, 0, true);
        // Unlike the album list in GetAlbumInfoResp, this list is read with the required flag
        // false.
        this.teaminfos = (ArrayList<TeamInfo>) jceInputStream.read((Object) GetTeamListResp.cache_teaminfos, 1, false);
        this.ownerTeamSize = jceInputStream.read(this.ownerTeamSize, 2, false);
        this.availableCreateTeam = jceInputStream.read(this.availableCreateTeam, 3, false);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
        if (this.teaminfos != null) {
            jceOutputStream.write(this.teaminfos, 1);
        }
        // The counters are primitives, so they are always written even though readFrom treats tags
        // 2 and 3 as optional.
        jceOutputStream.write(this.ownerTeamSize, 2);
        jceOutputStream.write(this.availableCreateTeam, 3);
    }

    public GetTeamListResp(final int retcode, final ArrayList<TeamInfo> teaminfos, final int ownerTeamSize, final int availableCreateTeam) {
        this.retcode = 0;
        this.teaminfos = null;
        this.ownerTeamSize = 0;
        this.availableCreateTeam = 0;
        this.retcode = retcode;
        this.teaminfos = teaminfos;
        this.ownerTeamSize = ownerTeamSize;
        this.availableCreateTeam = availableCreateTeam;
    }
}
