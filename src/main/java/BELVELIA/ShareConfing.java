/*
 * Holds five share settings (path, title, content, url and miniId) as strings under required JCE
 * tags 0 to 4, in the same order for reading and writing.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareConfing extends JceStruct {
    public String content = "";
    public String miniId = "";
    public String path = "";
    public String title = "";
    public String url = "";

    public ShareConfing() {
    }

    public ShareConfing(String path, String title, String content, String url, String miniId) {
        this.path = path;
        this.title = title;
        this.content = content;
        this.url = url;
        this.miniId = miniId;
    }

    public void readFrom(JceInputStream _os) {
        this.path = _os.readString(0, true);
        this.title = _os.readString(1, true);
        this.content = _os.readString(2, true);
        this.url = _os.readString(3, true);
        this.miniId = _os.readString(4, true);
    }

    public void writeTo(JceOutputStream _os) {
        // Every tag is written here and required on read, so a field added later without breaking
        // existing readers needs a new tag number read with the false flag.
        _os.write(this.path, 0);
        _os.write(this.title, 1);
        _os.write(this.content, 2);
        _os.write(this.url, 3);
        _os.write(this.miniId, 4);
    }
}
