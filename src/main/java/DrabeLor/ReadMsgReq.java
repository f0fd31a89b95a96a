/*
 * Request struct carrying one MobileInfo under JCE tag 0, with display, equality and accessors.
 * Decoding goes through the static cache_mobileInfo, which the static initializer fills when the
 * class loads, before any readFrom can run.
 */
package DrabeLor;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ReadMsgReq extends JceStruct implements Cloneable {
    /**
     * Shared prototype passed to the stream on read; it tells the decoder which struct type to
     * build for tag 0 and is not itself stored as the decoded result.
     */
    static MobileInfo cache_mobileInfo;
    public MobileInfo mobileInfo;

    public ReadMsgReq() {
        // Starts as null; the field stays null until the other constructor, the setter or readFrom
        // assigns it.
        this.mobileInfo = null;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public void display(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.mobileInfo, "mobileInfo");
    }

    @Override
    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.displaySimple(this.mobileInfo, false);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            ReadMsgReq other = (ReadMsgReq) o;
            return JceUtil.equals(this.mobileInfo, other.mobileInfo);
        }
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream stream) {
        // Marked required, so a missing tag 0 is a decode error; the cast is needed because the
        // stream returns the prototype's general struct type.
        this.mobileInfo = (MobileInfo) stream.read(cache_mobileInfo, 0, true);
    }

    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write(this.mobileInfo, 0);
    }

    public ReadMsgReq(MobileInfo mobileInfo) {
        this.mobileInfo = null;
        this.mobileInfo = mobileInfo;
    }

    public String className() {
        return "DrabeLor.ReadMsgReq";
    }

    public String fullClassName() {
        return "DrabeLor.ReadMsgReq";
    }

    public MobileInfo getMobileInfo() {
        return this.mobileInfo;
    }

    public void setMobileInfo(MobileInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    static {
        cache_mobileInfo = new MobileInfo();
    }
}
