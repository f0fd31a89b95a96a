/*
 * Identifies a stored file by path, a rotation value, a sha string, a size and optional query
 * parameters, tagged 0 to 4. AlbumInfo embeds one as its cover picture, and only queryParameters
 * may be left out of the encoding.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DownloadInfo extends JceStruct {
    static int cache_rotation;
    public String cosPath;
    public int rotation;
    public String sha;
    public long size;
    public String queryParameters;

    static {
        DownloadInfo.cache_rotation = 0;
    }

    public DownloadInfo() {
        this.cosPath = "";
        this.rotation = 0;
        this.sha = "";
        this.size = 0L;
        this.queryParameters = "";
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.cosPath = jceInputStream.readString(0, true);
        // rotation is a plain int read at tag 1; nothing here limits its range.
        this.rotation = jceInputStream.read(this.rotation, 1, true);
        this.sha = jceInputStream.readString(2, true);
        this.size = jceInputStream.read(this.size, 3, true);
        // queryParameters is optional on both sides: read with the required flag false and written
        // only when non-null.
        this.queryParameters = jceInputStream.readString(4, false);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.cosPath, 0);
        jceOutputStream.write(this.rotation, 1);
        jceOutputStream.write(this.sha, 2);
        jceOutputStream.write(this.size, 3);
        if (this.queryParameters != null) {
            jceOutputStream.write(this.queryParameters, 4);
        }
    }

    public DownloadInfo(final String cosPath, final int rotation, final String sha, final long size, final String queryParameters) {
        this.cosPath = "";
        this.rotation = 0;
        this.sha = "";
        this.size = 0L;
        this.queryParameters = "";
        this.cosPath = cosPath;
        this.rotation = rotation;
        this.sha = sha;
        this.size = size;
        this.queryParameters = queryParameters;
    }
}
