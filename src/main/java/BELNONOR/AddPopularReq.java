/*
 * Carries five required fields as a tagged JCE structure: writeTo emits tags 0 to 4 in order and
 * readFrom expects the same tags back, so both sides must agree on this tag layout.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The MobileInfo here is the one imported from BELVELIA, not IxroTia.MobileInfo. All five tags are
 * required on read.
 */
public final class AddPopularReq extends JceStruct {

    /**
     * Template instance handed to read so the stream knows which structure type to decode at tag
     * 0; readFrom assigns the returned structure and never reads this.mobileInfo as input.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static int cache_type = 0;
    static int cache_action = 0;
    public MobileInfo mobileInfo = null;
    public int type = 0;
    public int action = 0;
    public int id = 0;
    public int score = 0;

    public AddPopularReq() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        // Each primitive read passes the current field value as its fallback, but with the
        // required flag set a missing tag makes the read fail instead.
        this.type = jceInputStream.read(this.type, 1, true);
        this.action = jceInputStream.read(this.action, 2, true);
        this.id = jceInputStream.read(this.id, 3, true);
        this.score = jceInputStream.read(this.score, 4, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.type, 1);
        jceOutputStream.write(this.action, 2);
        jceOutputStream.write(this.id, 3);
        jceOutputStream.write(this.score, 4);
    }

    public AddPopularReq(MobileInfo mobileInfo, int type, int action, int id, int score) {
        this.mobileInfo = mobileInfo;
        this.type = type;
        this.action = action;
        this.id = id;
        this.score = score;
    }
}
