/*
 * Request that carries only the caller's AccountInfo, required at tag 0 on read and always written
 * at tag 0; GetCosSignResp is its reply.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetCosSignReq extends JceStruct {
    /**
     * Sample instance passed to the reader so tag 0 decodes as an AccountInfo; being static, it is
     * shared by all requests of this type.
     */
    static AccountInfo cache_accountInfo;
    public AccountInfo accountInfo;

    static {
        GetCosSignReq.cache_accountInfo = new AccountInfo();
    }

    public GetCosSignReq() {
        this.accountInfo = null;
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.accountInfo = (AccountInfo) jceInputStream.read((JceStruct) GetCosSignReq.cache_accountInfo, 0, true);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write((JceStruct) this.accountInfo, 0);
    }

    public GetCosSignReq(final AccountInfo accountInfo) {
        this.accountInfo = null;
        this.accountInfo = accountInfo;
    }
}
