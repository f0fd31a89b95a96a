/*
 * Describes a team as a JCE struct: its id, name, total and used space, and member count. Unlike
 * the request structs, every tag from 0 to 4 is optional on read, so a partial encoding decodes
 * without error.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TeamInfo extends JceStruct
{

    public TeamInfo()
    {
    }

    public TeamInfo(String teamid, String teamName, long totalSpace, long usedSpace, int memberNum)
    {
        this.teamid = teamid;
        this.teamName = teamName;
        this.totalSpace = totalSpace;
        this.usedSpace = usedSpace;
        this.memberNum = memberNum;
    }

    @Override
    public void readFrom(JceInputStream jceinputstream)
    {
        teamid = jceinputstream.readString(0, false);
        teamName = jceinputstream.readString(1, false);
        // With these tags optional, an absent numeric tag keeps whatever value the object already
        // held, which is 0 for a fresh instance.
        totalSpace = jceinputstream.read(totalSpace, 2, false);
        usedSpace = jceinputstream.read(usedSpace, 3, false);
        memberNum = jceinputstream.read(memberNum, 4, false);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        // The two strings are skipped when null; the three numbers are always written.
        if(teamid != null)
            jceoutputstream.write(teamid, 0);
        if(teamName != null)
            jceoutputstream.write(teamName, 1);
        jceoutputstream.write(totalSpace, 2);
        jceoutputstream.write(usedSpace, 3);
        jceoutputstream.write(memberNum, 4);
    }

    public String teamid = "";
    public String teamName = "";
    public long totalSpace = 0L;
    public long usedSpace = 0L;
    public int memberNum = 0;

}
