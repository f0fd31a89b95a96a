/*
 * Asks for album information on behalf of the AccountInfo at tag 0, with an album id at tag 1 that
 * readFrom treats as optional.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetAlbumInfoReq extends JceStruct {
    static AccountInfo cache_accountInfo;
    public AccountInfo accountInfo;
    public int albumId;

    static {
        GetAlbumInfoReq.cache_accountInfo = new AccountInfo();
    }

    public GetAlbumInfoReq() {
        this.accountInfo = null;
        this.albumId = 0;
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.accountInfo = (AccountInfo) jceInputStream.read((JceStruct) GetAlbumInfoReq.cache_accountInfo, 0, true);
        // When tag 1 is read, the current albumId, 0 on a fresh instance, is passed as the
        // fallback.
        this.albumId = jceInputStream.read(this.albumId, 1, false);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write((JceStruct) this.accountInfo, 0);
        // albumId is a primitive, so writeTo always emits tag 1 even though it is optional on
        // read; 0 is sent when no id was set.
        jceOutputStream.write(this.albumId, 1);
    }

    public GetAlbumInfoReq(final AccountInfo accountInfo, final int albumId) {
        this.accountInfo = null;
        this.albumId = 0;
        this.accountInfo = accountInfo;
        this.albumId = albumId;
    }
}
