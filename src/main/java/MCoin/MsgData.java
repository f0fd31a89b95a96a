/*
 * Holds a title, content and url as three optional JCE string fields at tags 0 to 2, which are
 * read and written in the same tag order.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MsgData extends JceStruct {



    public String title = "";


    public String content = "";


    public String url = "";

    public MsgData() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // readString gets no default argument, so the "" initializers are not what a missing tag
        // yields.
        this.title = jceInputStream.readString(0, false);
        this.content = jceInputStream.readString(1, false);
        this.url = jceInputStream.readString(2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // Each string is written only when non-null, so a null field becomes an absent tag.
        if (this.title != null) {
            jceOutputStream.write(this.title, 0);
        }
        if (this.content != null) {
            jceOutputStream.write(this.content, 1);
        }
        if (this.url != null) {
            jceOutputStream.write(this.url, 2);
        }
    }

    public MsgData(String title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }
}
