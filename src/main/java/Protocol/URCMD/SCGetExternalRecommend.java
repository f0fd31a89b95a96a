package Protocol.URCMD;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SCGetExternalRecommend extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<RecommendData> cache_recommendList = new ArrayList<RecommendData>(Collections.singletonList(new RecommendData()));
    static RecommendControlAll cache_controlAll = new RecommendControlAll();

    public int ret = 0;
    public ArrayList<RecommendData> recommendList = null;
    public RecommendControlAll controlAll = null;

    public SCGetExternalRecommend() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.ret, 0);
        if (this.recommendList != null) {
            out.write(this.recommendList, 1);
        }
        if (this.controlAll != null) {
            out.write(this.controlAll, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.ret = in.read(this.ret, 0, false);
        this.recommendList = in.read(cache_recommendList, 1, false);
        this.controlAll = in.read(cache_controlAll, 2, false);
    }
}
