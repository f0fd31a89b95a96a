/*
 * Banner entry whose five fields, bannerId, postion, image URL, jump URL and video URL, are all
 * required at tags 0 to 4 on read and are always written.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Banner extends JceStruct {

    public int bannerId = 0;
    public int postion = 0;
    public String imgUrl = "";
    public String jumpUrl = "";
    public String videoUrl = "";

    public Banner() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.bannerId = jceInputStream.read(this.bannerId, 0, true);
        this.postion = jceInputStream.read(this.postion, 1, true);
        this.imgUrl = jceInputStream.readString(2, true);
        this.jumpUrl = jceInputStream.readString(3, true);
        // Every string read here is required, so a banner with no video URL at tag 4 cannot be
        // decoded; the sender has to include the tag, even as an empty string.
        this.videoUrl = jceInputStream.readString(4, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.bannerId, 0);
        jceOutputStream.write(this.postion, 1);
        jceOutputStream.write(this.imgUrl, 2);
        jceOutputStream.write(this.jumpUrl, 3);
        jceOutputStream.write(this.videoUrl, 4);
    }

    public Banner(int bannerId, int postion, String imgUrl, String jumpUrl, String videoUrl) {
        this.bannerId = bannerId;
        this.postion = postion;
        this.imgUrl = imgUrl;
        this.jumpUrl = jumpUrl;
        this.videoUrl = videoUrl;
    }
}
