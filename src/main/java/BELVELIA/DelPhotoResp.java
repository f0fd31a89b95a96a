/*
 * Response with a required retcode at tag 0 and an optional AlbumInfo at tag 1.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DelPhotoResp extends JceStruct {
    static int cache_retcode = 0;
    static AlbumInfo cache_albumInfo = new AlbumInfo();
    public int retcode = 0;
    public AlbumInfo albumInfo = null;

    public DelPhotoResp() {
    }

    public void readFrom(JceInputStream stream) {
        this.retcode = stream.read(this.retcode, 0, true);
        this.albumInfo = (AlbumInfo) stream.read(cache_albumInfo, 1, false);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.retcode, 0);
        // Tag 1 is written only when albumInfo is set, which matches its optional read, so a
        // response with only a retcode still round-trips.
        if (this.albumInfo != null) {
            stream.write(this.albumInfo, 1);
        }

    }

    public DelPhotoResp(int retcode, AlbumInfo albumInfo) {
        this.retcode = retcode;
        this.albumInfo = albumInfo;
    }
}
