/*
 * Request struct carrying a single MobileInfo at required tag 0. readFrom decodes it with the
 * static empty MobileInfo as its type prototype, and writeTo writes it unconditionally.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SpaceUpdateTipsReq extends JceStruct {
    static MobileInfo cache_mobileInfo = new MobileInfo();
    public MobileInfo mobileInfo = null;

    public SpaceUpdateTipsReq() {
    }

    public SpaceUpdateTipsReq(MobileInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
    }
}
