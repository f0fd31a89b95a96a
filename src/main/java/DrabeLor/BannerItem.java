/*
 * Describes one banner entry, with a target link, an image address and a date value, and
 * serializes it as JCE tags 0, 1 and 2. writeTo and readFrom use the same tag numbers, and
 * readFrom requires all three, so the tags must stay aligned between them. The display methods
 * render the same fields as text.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class BannerItem extends JceStruct implements Cloneable {

    /**
     * url 跳转链接
     */
    public String url = "";

    /**
     * picUrl 图片url
     */
    public String picUrl = "";

    /**
     * date 时间
     */
    public long date = 0L;

    public BannerItem() {
    }

    public BannerItem(String url, String picUrl, long date) {
        this.url = url;
        this.picUrl = picUrl;
        this.date = date;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    public String className() {
        return "DrabeLor.BannerItem";
    }

    public String fullClassName() {
        return "DrabeLor.BannerItem";
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(url, 0);
        _os.write(picUrl, 1);
        // date goes out as a long; its unit is whatever the producer stores, and nothing here
        // converts it.
        _os.write(date, 2);
    }

    public void readFrom(JceInputStream _is) {
        this.url = _is.readString(0, true);
        this.picUrl = _is.readString(1, true);
        // Passing the current date as the default fits the read signature for primitives; since
        // tag 2 is required, the decoded value replaces it.
        this.date = _is.read(date, 2, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(url, "url");
        _ds.display(picUrl, "picUrl");
        _ds.display(date, "date");
    }

    /**
     * Values are emitted in tag order with no names, and the last one is flagged false.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(url, true);
        _ds.displaySimple(picUrl, true);
        _ds.displaySimple(date, false);
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        BannerItem t = (BannerItem) o;
        // All three fields take part, with date compared as a long value.
        return (
                JceUtil.equals(url, t.url) && JceUtil.equals(picUrl, t.picUrl) && JceUtil.equals(date, t.date)
        );
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
