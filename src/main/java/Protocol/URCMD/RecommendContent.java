package Protocol.URCMD;

import Protocol.GodWill.Value;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class RecommendContent extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<String> cache_imgUrls = new ArrayList<String>(Collections.singletonList(""));
    static Map<String, Value> cache_otherData = new HashMap<String, Value>(Collections.singletonMap("", new Value()));

    public int bid = 0;
    public String itemId = "";
    public String url = "";
    public String title = "";
    public String subTitle = "";
    public ArrayList<String> imgUrls = null;
    public Map<String, Value> otherData = null;

    public RecommendContent() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.bid, 0);
        if (this.itemId != null) {
            out.write(this.itemId, 1);
        }
        if (this.url != null) {
            out.write(this.url, 2);
        }
        if (this.title != null) {
            out.write(this.title, 3);
        }
        if (this.subTitle != null) {
            out.write(this.subTitle, 4);
        }
        if (this.imgUrls != null) {
            out.write(this.imgUrls, 5);
        }
        if (this.otherData != null) {
            out.write(this.otherData, 6);
        }
    }

    public void readFrom(JceInputStream in) {
        this.bid = in.read(this.bid, 0, false);
        this.itemId = in.readString(1, false);
        this.url = in.readString(2, false);
        this.title = in.readString(3, false);
        this.subTitle = in.readString(4, false);
        this.imgUrls = in.read(cache_imgUrls, 5, false);
        this.otherData = in.read(cache_otherData, 6, false);
    }
}
