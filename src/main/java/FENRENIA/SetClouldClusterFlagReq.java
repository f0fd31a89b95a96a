/*
 * Sends an int switch flag at tag 1 together with device info at tag 0. Both tags are required on
 * read and always written, so the two methods stay symmetric.
 */
package FENRENIA;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SetClouldClusterFlagReq extends JceStruct {

    /**
     * Prototype telling the reader to decode a MobileInfo struct at tag 0.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    public MobileInfo mobileInfo = null;

    // 功能开关标志
    public int flag = 0;

    public SetClouldClusterFlagReq() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.flag = jceInputStream.read(this.flag, 1, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.flag, 1);
    }

    public SetClouldClusterFlagReq(MobileInfo mobileInfo, int flag) {
        this.mobileInfo = mobileInfo;
        this.flag = flag;
    }
}
