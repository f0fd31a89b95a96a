/*
 * Asks for a list of teams on behalf of one account, carrying only an AccountInfo that is required
 * at tag 0 and always written.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetTeamListReq extends JceStruct {
    /**
     * Sample AccountInfo passed to the reader to fix the struct type decoded at tag 0.
     */
    static AccountInfo cache_accountInfo;
    public AccountInfo accountInfo;

    static {
        GetTeamListReq.cache_accountInfo = new AccountInfo();
    }

    public GetTeamListReq() {
        this.accountInfo = null;
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.accountInfo = (AccountInfo) jceInputStream.read((JceStruct) GetTeamListReq.cache_accountInfo, 0, true);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write((JceStruct) this.accountInfo, 0);
    }

    public GetTeamListReq(final AccountInfo accountInfo) {
        this.accountInfo = null;
        this.accountInfo = accountInfo;
    }
}
