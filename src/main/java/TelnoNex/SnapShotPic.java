/*
 * Holds one app screenshot as a JCE struct, with the full-size image path at tag 0 and the
 * thumbnail path at tag 1, both optional.
 */
package TelnoNex;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 应用截图
 */
public final class SnapShotPic extends JceStruct {

    /**
     * 原图路径
     */
    public String rawUrl = "";

    /**
     * 缩略图路径
     */
    public String miniUrl = "";

    public SnapShotPic() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Both reads are optional, so a stream holding only one of the two paths still decodes.
        this.rawUrl = jceInputStream.readString(0, false);
        this.miniUrl = jceInputStream.readString(1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // Null paths are skipped, so a screenshot with only one path set encodes just that tag.
        String rawUrl = this.rawUrl;
        if (rawUrl != null) {
            jceOutputStream.write(rawUrl, 0);
        }
        String miniUrl = this.miniUrl;
        if (miniUrl != null) {
            jceOutputStream.write(miniUrl, 1);
        }
    }

    public SnapShotPic(String rawUrl, String miniUrl) {
        this.rawUrl = rawUrl;
        this.miniUrl = miniUrl;
    }
}
