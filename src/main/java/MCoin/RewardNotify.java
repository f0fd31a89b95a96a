/*
 * Notification struct with a required title, an optional arrival time and source url, and an int
 * type that defaults to 1, encoded at tags 0 to 3.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RewardNotify extends JceStruct {
    static int cache_type;


    public String title = "";


    public String arriveTime = "";


    public String srcUrl = "";


    public int type = 1;

    public RewardNotify() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // title is required, so decoding fails if tag 0 is missing.
        this.title = jceInputStream.readString(0, true);
        this.arriveTime = jceInputStream.readString(1, false);
        this.srcUrl = jceInputStream.readString(2, false);
        // type keeps its starting value of 1 when tag 3 is absent.
        this.type = jceInputStream.read(this.type, 3, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // Unlike the other strings, title has no null guard here, so it needs a value before
        // encoding.
        jceOutputStream.write(this.title, 0);
        if (this.arriveTime != null) {
            jceOutputStream.write(this.arriveTime, 1);
        }
        if (this.srcUrl != null) {
            jceOutputStream.write(this.srcUrl, 2);
        }
        jceOutputStream.write(this.type, 3);
    }

    public RewardNotify(String title, String arriveTime, String srcUrl, int type) {
        this.title = title;
        this.arriveTime = arriveTime;
        this.srcUrl = srcUrl;
        this.type = type;
    }
}
