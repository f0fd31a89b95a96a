/*
 * Request to create an album, pairing the caller's AccountInfo at tag 0 with the new album's name
 * at tag 1; both are required in readFrom and both are written unconditionally by writeTo.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CreateAlbumReq extends JceStruct {
    /**
     * Template instance passed to the reader so the nested struct at tag 0 decodes as an
     * AccountInfo.
     */
    static AccountInfo cache_accountInfo;
    public AccountInfo accountInfo;
    public String name;

    static {
        CreateAlbumReq.cache_accountInfo = new AccountInfo();
    }

    public CreateAlbumReq() {
        this.accountInfo = null;
        this.name = "";
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.accountInfo = (AccountInfo) jceInputStream.read((JceStruct) CreateAlbumReq.cache_accountInfo, 0, true);
        this.name = jceInputStream.readString(1, true);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write((JceStruct) this.accountInfo, 0);
        jceOutputStream.write(this.name, 1);
    }

    public CreateAlbumReq(final AccountInfo accountInfo, final String name) {
        this.accountInfo = null;
        this.name = "";
        this.accountInfo = accountInfo;
        this.name = name;
    }
}
