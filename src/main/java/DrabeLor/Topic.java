/*
 * Holds a topic's title and color as a JCE struct that is serialised to and from JCE streams by
 * numeric tag. writeTo and readFrom must use the same tags, 0 for title and 1 for color, for a
 * round trip to restore the fields. display and displaySimple render the same two fields as text.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 话题明细
 */
public final class Topic extends JceStruct implements Cloneable {

    public String title = "";//话题名称
    public String color = "";//话题色

    public Topic() {
    }

    @Override
    public Object clone() {
        Object o = null;

        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }

        return o;
    }

    @Override
    public void display(StringBuilder sb, int l) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, l);
        jceDisplayer.display(this.title, "title");
        jceDisplayer.display(this.color, "color");

    }

    @Override
    public void displaySimple(StringBuilder sb, int l) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, l);
        jceDisplayer.displaySimple(this.title, true);
        jceDisplayer.displaySimple(this.color, false);

    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        Topic t = (Topic) o;

        return (
                JceUtil.equals(this.title, t.title)
                        && JceUtil.equals(this.color, t.color)
        );
    }

    public String getColor() {
        return this.color;
    }


    /**
     * get 话题名称
     *
     * @return
     */
    public String getTitle() {
        return this.title;
    }

    @Override
    public int hashCode() {
        // Every Topic hashes to 0. The exception is thrown and caught here only to print a stack
        // trace on each call.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public void readFrom(JceInputStream inputStream) {
        // title is read as required and color as optional, so a stream that lacks tag 1 still
        // decodes.
        this.title = inputStream.readString(0, true);
        this.color = inputStream.readString(1, false);
    }

    public void setColor(String colorStr) {
        this.color = colorStr;
    }


    /**
     * set 话题名称
     *
     * @param titleStr
     */
    public void setTitle(String titleStr) {
        this.title = titleStr;
    }

    @Override
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.title, 0);
        // color is left out when null, and the optional read of tag 1 in readFrom accepts that.
        // title is written unconditionally.
        if (null != this.color) {
            outputStream.write(this.color, 1);
        }
    }

    public Topic(String titleStr, String colorStr) {
        this.title = titleStr;
        this.color = colorStr;
    }

    /**
     * className and fullClassName both return the package-qualified name.
     */
    public String className() {
        return "DrabeLor.Topic";
    }

    public String fullClassName() {
        return "DrabeLor.Topic";
    }
}
