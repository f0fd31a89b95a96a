package TelnoNex;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SoftDetail extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static SoftKeyV2 cache_softKey = new SoftKeyV2();
    static SoftCommon cache_softCommon = new SoftCommon();
    static ArrayList<SnapShotPic> cache_snapShotUrls = new ArrayList<SnapShotPic>(Collections.singletonList(new SnapShotPic()));

    public SoftKeyV2 softKey = null;
    public SoftCommon softCommon = null;
    public String description = "";
    public String publishTime = "";
    public double averageRating = 0.0;
    public long ratingCount = 0L;
    public ArrayList<SnapShotPic> snapShotUrls = null;

    public SoftDetail() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.softKey != null) {
            out.write(this.softKey, 0);
        }
        if (this.softCommon != null) {
            out.write(this.softCommon, 1);
        }
        if (this.description != null) {
            out.write(this.description, 2);
        }
        if (this.publishTime != null) {
            out.write(this.publishTime, 3);
        }
        out.write(this.averageRating, 4);
        out.write(this.ratingCount, 5);
        if (this.snapShotUrls != null) {
            out.write(this.snapShotUrls, 6);
        }
    }

    public void readFrom(JceInputStream in) {
        this.softKey = in.read(cache_softKey, 0, false);
        this.softCommon = in.read(cache_softCommon, 1, false);
        this.description = in.readString(2, false);
        this.publishTime = in.readString(3, false);
        this.averageRating = in.read(this.averageRating, 4, false);
        this.ratingCount = in.read(this.ratingCount, 5, false);
        this.snapShotUrls = in.read(cache_snapShotUrls, 6, false);
    }
}
