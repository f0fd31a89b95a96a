package TMGR_DRAW;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class ArtTemplateInfo extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<String> cache_show_urls = new ArrayList<String>(Collections.singletonList(""));
    static ArrayList<Integer> cache_tag_ids = new ArrayList<Integer>(Collections.singletonList(0));

    public int art_template_id = 0;
    public String art_template_name = "";
    public ArrayList<String> show_urls = null;
    public ArrayList<Integer> tag_ids = null;
    public int is_free = 0;
    public long free_end_ts = 0L;
    public int level = 0;
    public int min_photo_number = 0;
    public int max_photo_number = 0;

    public ArtTemplateInfo() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.art_template_id, 0);
        if (this.art_template_name != null) {
            out.write(this.art_template_name, 1);
        }
        if (this.show_urls != null) {
            out.write(this.show_urls, 2);
        }
        if (this.tag_ids != null) {
            out.write(this.tag_ids, 3);
        }
        out.write(this.is_free, 4);
        out.write(this.free_end_ts, 5);
        out.write(this.level, 6);
        out.write(this.min_photo_number, 7);
        out.write(this.max_photo_number, 8);
    }

    public void readFrom(JceInputStream in) {
        this.art_template_id = in.read(this.art_template_id, 0, false);
        this.art_template_name = in.readString(1, false);
        this.show_urls = in.read(cache_show_urls, 2, false);
        this.tag_ids = in.read(cache_tag_ids, 3, false);
        this.is_free = in.read(this.is_free, 4, false);
        this.free_end_ts = in.read(this.free_end_ts, 5, false);
        this.level = in.read(this.level, 6, false);
        this.min_photo_number = in.read(this.min_photo_number, 7, false);
        this.max_photo_number = in.read(this.max_photo_number, 8, false);
    }
}
