package BELNONOR;

import BrariTia.Template;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class TopicBanner extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<Template> cache_templates = new ArrayList<Template>(Collections.singletonList(new Template()));
    static ArrayList<Banner> cache_banners = new ArrayList<Banner>(Collections.singletonList(new Banner()));

    public int bannerType = 0;
    public String bannerTag = "";
    public ArrayList<Template> templates = null;
    public int topicId = 0;
    public ArrayList<Banner> banners = null;

    public TopicBanner() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.bannerType, 0);
        if (this.bannerTag != null) {
            out.write(this.bannerTag, 1);
        }
        if (this.templates != null) {
            out.write(this.templates, 2);
        }
        out.write(this.topicId, 3);
        if (this.banners != null) {
            out.write(this.banners, 4);
        }
    }

    public void readFrom(JceInputStream in) {
        this.bannerType = in.read(this.bannerType, 0, false);
        this.bannerTag = in.readString(1, false);
        this.templates = in.read(cache_templates, 2, false);
        this.topicId = in.read(this.topicId, 3, false);
        this.banners = in.read(cache_banners, 4, false);
    }
}
