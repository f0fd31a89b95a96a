/*
 * Asks for the members of one team: the caller's AccountInfo at tag 0 is required and the team id
 * string at tag 1 is optional.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetTeamMemberListReq extends JceStruct {
    static AccountInfo cache_accountInfo;
    public AccountInfo accountInfo;
    public String teamId;

    static {
        GetTeamMemberListReq.cache_accountInfo = new AccountInfo();
    }

    public GetTeamMemberListReq() {
        this.accountInfo = null;
        this.teamId = "";
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.accountInfo = (AccountInfo) jceInputStream.read((JceStruct) GetTeamMemberListReq.cache_accountInfo, 0, true);
        // teamId is read with the required flag false, so an encoding without tag 1 is accepted.
        this.teamId = jceInputStream.readString(1, false);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write((JceStruct) this.accountInfo, 0);
        // Only a null teamId leaves tag 1 out of the encoding; an empty string is still written.
        if (this.teamId != null) {
            jceOutputStream.write(this.teamId, 1);
        }
    }

    public GetTeamMemberListReq(final AccountInfo accountInfo, final String teamId) {
        this.accountInfo = null;
        this.teamId = "";
        this.accountInfo = accountInfo;
        this.teamId = teamId;
    }
}
