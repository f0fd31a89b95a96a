package FENRENIA;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class RemoveClusterResultReq extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static ArrayList<String> cache_faceIds = new ArrayList<String>(Collections.singletonList(""));

    public MobileInfo mobileInfo = null;
    public int clusterId = 0;
    public ArrayList<String> faceIds = null;

    public RemoveClusterResultReq() {
    }

    public RemoveClusterResultReq(MobileInfo mobileInfo, int clusterId, ArrayList<String> faceIds) {
        this.mobileInfo = mobileInfo;
        this.clusterId = clusterId;
        this.faceIds = faceIds;
    }

    public void writeTo(JceOutputStream out) {
        if (this.mobileInfo != null) {
            out.write(this.mobileInfo, 0);
        }
        out.write(this.clusterId, 1);
        if (this.faceIds != null) {
            out.write(this.faceIds, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.mobileInfo = in.read(cache_mobileInfo, 0, false);
        this.clusterId = in.read(this.clusterId, 1, false);
        this.faceIds = in.read(cache_faceIds, 2, false);
    }
}
