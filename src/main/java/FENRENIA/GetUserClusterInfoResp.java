package FENRENIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class GetUserClusterInfoResp extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<ClusterHeadInfo> cache_list = new ArrayList<ClusterHeadInfo>(Collections.singletonList(new ClusterHeadInfo()));

    public int retCode = 0;
    public ArrayList<ClusterHeadInfo> list = null;
    public int totalNum = 0;
    public int finishNum = 0;
    public int updateTime = 0;

    public GetUserClusterInfoResp() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.retCode, 0);
        if (this.list != null) {
            out.write(this.list, 1);
        }
        out.write(this.totalNum, 2);
        out.write(this.finishNum, 3);
        out.write(this.updateTime, 4);
    }

    public void readFrom(JceInputStream in) {
        this.retCode = in.read(this.retCode, 0, false);
        this.list = in.read(cache_list, 1, false);
        this.totalNum = in.read(this.totalNum, 2, false);
        this.finishNum = in.read(this.finishNum, 3, false);
        this.updateTime = in.read(this.updateTime, 4, false);
    }
}
