package TMGR_DRAW;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class QueryArtTemplateListResp extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static RetInfo cache_ret_info = new RetInfo();
    static ArrayList<ArtTemplateInfo> cache_art_template_list = new ArrayList<ArtTemplateInfo>(Collections.singletonList(new ArtTemplateInfo()));
    static ArrayList<CategoryInfo> cache_category_list = new ArrayList<CategoryInfo>(Collections.singletonList(new CategoryInfo()));

    public RetInfo ret_info = null;
    public ArrayList<ArtTemplateInfo> art_template_list = null;
    public ArrayList<CategoryInfo> category_list = null;

    public QueryArtTemplateListResp() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.ret_info != null) {
            out.write(this.ret_info, 0);
        }
        if (this.art_template_list != null) {
            out.write(this.art_template_list, 1);
        }
        if (this.category_list != null) {
            out.write(this.category_list, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.ret_info = in.read(cache_ret_info, 0, false);
        this.art_template_list = in.read(cache_art_template_list, 1, false);
        this.category_list = in.read(cache_category_list, 2, false);
    }
}
