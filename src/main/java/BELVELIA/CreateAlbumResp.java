/*
 * Response holding an int retcode at tag 0 and an AlbumInfo at tag 1. readFrom requires both tags.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CreateAlbumResp extends JceStruct {
    static int cache_retcode = 0;
    static AlbumInfo cache_info = new AlbumInfo();
    public int retcode = 0;
    public AlbumInfo info = null;

    public CreateAlbumResp() {
    }

    public void readFrom(JceInputStream stream) {
        this.retcode = stream.read(this.retcode, 0, true);
        // Decodes tag 1 using cache_info as the type template. Because the tag is required, a
        // stream without it fails to read whatever retcode holds.
        this.info = (AlbumInfo) stream.read(cache_info, 1, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.retcode, 0);
        stream.write(this.info, 1);
    }

    public CreateAlbumResp(int retcode, AlbumInfo info) {
        this.retcode = retcode;
        this.info = info;
    }
}
