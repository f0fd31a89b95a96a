/*
 * Wraps a single url string as a JCE struct, written and read under tag 0, with display, equality
 * and accessor methods around it. It is the element type of the photo lists in StoryItem and
 * StoryDetailItem, whose decoders use a PhotoItem as the template for each list element.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class PhotoItem extends JceStruct implements Cloneable {

    public String url;

    public PhotoItem() {
        this.url = "";
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public void display(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.url, "url");
    }

    @Override
    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        // With one field there is nothing to separate, so the flag is false.
        displayer.displaySimple(this.url, false);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            PhotoItem other = (PhotoItem) o;
            return JceUtil.equals(this.url, other.url);
        }
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream stream) {
        // Required: a stream without tag 0 fails to decode rather than leaving the empty default.
        this.url = stream.readString(0, true);
    }

    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write(this.url, 0);
    }

    public PhotoItem(String url) {
        this.url = "";
        // A null argument replaces the empty default with null.
        this.url = url;
    }

    public String className() {
        return "DrabeLor.PhotoItem";
    }

    public String fullClassName() {
        return "DrabeLor.PhotoItem";
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
