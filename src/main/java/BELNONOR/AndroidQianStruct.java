/*
 * Display entry with a title and a subtitle, both required at tags 0 and 1, plus an optional
 * jumpUrl at tag 2.
 */
package BELNONOR;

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
        // readString has no fallback argument, so jumpUrl is replaced by its return value even
        // when tag 2 is absent from the stream.
        this.jumpUrl = jceInputStream.readString(2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.title, 0);
        jceOutputStream.write(this.subTitle, 1);
        // jumpUrl is optional and is written only when it has a value.
        if (this.jumpUrl != null) {
            jceOutputStream.write(this.jumpUrl, 2);
        }
    }

    public AndroidQianStruct(String title, String subTitle, String jumpUrl) {
        this.title = title;
        this.subTitle = subTitle;
        this.jumpUrl = jumpUrl;
    }
}
