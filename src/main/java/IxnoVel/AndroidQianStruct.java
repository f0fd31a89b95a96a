/*
 * Holds a title, a subtitle and an optional jump URL as a JCE struct with tags 0 to 2; title and
 * subtitle are required on read and always written, while jumpUrl is written only when non-null.
 */
package IxnoVel;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AndroidQianStruct extends JceStruct {
    public String title = "";
    public String subTitle = "";
    public String jumpUrl = "";

    public AndroidQianStruct() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.title = jceInputStream.readString(0, true);
        this.subTitle = jceInputStream.readString(1, true);
        this.jumpUrl = jceInputStream.readString(2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.title, 0);
        jceOutputStream.write(this.subTitle, 1);
        if (this.jumpUrl != null) {
            jceOutputStream.write(this.jumpUrl, 2);
        }
    }

    /**
     * Field initializers run first, so the arguments, including any null, replace the empty-string
     * defaults.
     */
    public AndroidQianStruct(String title, String subTitle, String jumpUrl) {
        this.title = title;
        this.subTitle = subTitle;
        this.jumpUrl = jumpUrl;
    }
}
