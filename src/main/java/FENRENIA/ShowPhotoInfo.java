/*
 * Describes one photo for display: a hash, a head image URL, a source URL and an int date. All
 * four are required JCE tags 0 to 3 and are written unconditionally.
 */
package FENRENIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShowPhotoInfo extends JceStruct {

    public String sha = "";
    public String headUrl = "";
    public String srcUrl = "";
    public int date = 0;

    public ShowPhotoInfo() {
    }

    /**
     * Every tag is required, so a stream missing any of the four fails to decode.
     */
    public void readFrom(JceInputStream jceInputStream) {
        this.sha = jceInputStream.readString(0, true);
        this.headUrl = jceInputStream.readString(1, true);
        this.srcUrl = jceInputStream.readString(2, true);
        this.date = jceInputStream.read(this.date, 3, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.sha, 0);
        jceOutputStream.write(this.headUrl, 1);
        jceOutputStream.write(this.srcUrl, 2);
        jceOutputStream.write(this.date, 3);
    }

    public ShowPhotoInfo(String sha, String headUrl, String srcUrl, int date) {
        this.sha = sha;
        this.headUrl = headUrl;
        this.srcUrl = srcUrl;
        this.date = date;
    }
}
