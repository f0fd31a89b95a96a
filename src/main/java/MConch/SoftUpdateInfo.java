package MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SoftUpdateInfo extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static SoftVersion cache_newVersion = new SoftVersion();
    static SilentDownloadInfo cache_silentDownloadInfo = new SilentDownloadInfo();

    public String url = "";
    public int urlType = 0;
    public SoftVersion newVersion = null;
    public int newBuildno = 0;
    public int newPkgSize = 0;
    public String newFeature = "";
    public String market = "";
    public boolean isSilentDownload = false;
    public SilentDownloadInfo silentDownloadInfo = null;

    public SoftUpdateInfo() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.url != null) {
            out.write(this.url, 0);
        }
        out.write(this.urlType, 1);
        if (this.newVersion != null) {
            out.write(this.newVersion, 2);
        }
        out.write(this.newBuildno, 3);
        out.write(this.newPkgSize, 4);
        if (this.newFeature != null) {
            out.write(this.newFeature, 5);
        }
        if (this.market != null) {
            out.write(this.market, 6);
        }
        out.write(this.isSilentDownload, 7);
        if (this.silentDownloadInfo != null) {
            out.write(this.silentDownloadInfo, 8);
        }
    }

    public void readFrom(JceInputStream in) {
        this.url = in.readString(0, false);
        this.urlType = in.read(this.urlType, 1, false);
        this.newVersion = in.read(cache_newVersion, 2, false);
        this.newBuildno = in.read(this.newBuildno, 3, false);
        this.newPkgSize = in.read(this.newPkgSize, 4, false);
        this.newFeature = in.readString(5, false);
        this.market = in.readString(6, false);
        this.isSilentDownload = in.read(this.isSilentDownload, 7, false);
        this.silentDownloadInfo = in.read(cache_silentDownloadInfo, 8, false);
    }
}
