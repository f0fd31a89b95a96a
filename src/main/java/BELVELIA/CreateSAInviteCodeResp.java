/*
 * Response carrying a retCode at tag 0 and an inviteCode string at tag 1, both required when read.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CreateSAInviteCodeResp extends JceStruct {
    static int cache_retCode = 0;
    public int retCode = 0;
    public String inviteCode = "";

    public CreateSAInviteCodeResp() {
    }

    public void readFrom(JceInputStream stream) {
        this.retCode = stream.read(this.retCode, 0, true);
        // Because tag 1 is required, a response without the invite code fails to decode rather
        // than keeping the empty default.
        this.inviteCode = stream.readString(1, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.retCode, 0);
        stream.write(this.inviteCode, 1);
    }

    public CreateSAInviteCodeResp(int retCode, String inviteCode) {
        this.retCode = retCode;
        this.inviteCode = inviteCode;
    }
}
