/*
 * Holds up to three picture links as a JCE struct, each stored as an optional string at tags 0, 1
 * and 2 in field order.
 */
package TelnoNex;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 图片链接
 */
public final class PictureUrl extends JceStruct {

    public String picture1 = "";

    public String picture2 = "";

    public String picture3 = "";

    public PictureUrl() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // All three reads are optional, so a stream carrying only some of these tags still
        // decodes; the tags must match those used in writeTo.
        this.picture1 = jceInputStream.readString(0, false);
        this.picture2 = jceInputStream.readString(1, false);
        this.picture3 = jceInputStream.readString(2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // Null fields are skipped rather than written, so a PictureUrl built with null arguments
        // encodes only its non-null links.
        String picture1 = this.picture1;
        if (picture1 != null) {
            jceOutputStream.write(picture1, 0);
        }
        String picture2 = this.picture2;
        if (picture2 != null) {
            jceOutputStream.write(picture2, 1);
        }
        String picture3 = this.picture3;
        if (picture3 != null) {
            jceOutputStream.write(picture3, 2);
        }
    }

    public PictureUrl(String picture1, String picture2, String picture3) {
        this.picture1 = picture1;
        this.picture2 = picture2;
        this.picture3 = picture3;
    }
}
