/*
 * Reply to an album creation: an int return code at tag 0 and the resulting AlbumInfo at tag 1,
 * both required when read and always written.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CreateAlbumResp extends JceStruct {
    static int cache_retcode;
    /**
     * Shared template telling the reader to decode tag 1 as an AlbumInfo, including its nested
     * cover and signature structs.
     */
    static AlbumInfo cache_albumInfo;
    public int retcode;
    public AlbumInfo albumInfo;

    static {
        CreateAlbumResp.cache_retcode = 0;
        CreateAlbumResp.cache_albumInfo = new AlbumInfo();
    }

    public CreateAlbumResp() {
        this.retcode = 0;
        this.albumInfo = null;
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.retcode = jceInputStream.read(this.retcode, 0, true);
        // albumInfo is read with the required flag true, the same as retcode, so both tags are
        // expected in every reply.
        this.albumInfo = (AlbumInfo) jceInputStream.read((JceStruct) CreateAlbumResp.cache_albumInfo, 1, true);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
        jceOutputStream.write((JceStruct) this.albumInfo, 1);
    }

    public CreateAlbumResp(final int retcode, final AlbumInfo albumInfo) {
        this.retcode = 0;
        this.albumInfo = null;
        this.retcode = retcode;
        this.albumInfo = albumInfo;
    }
}
