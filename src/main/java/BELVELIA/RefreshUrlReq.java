/*
 * Request envelope pairing a MobileInfo record (tag 0) with an opaque byte payload (tag 1), both
 * required, encoded and decoded through the JCE stream methods.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RefreshUrlReq extends JceStruct {
    static MobileInfo cache_mobileInfo;
    /**
     * One-byte array whose role is to mark tag 1 as a byte array when reading; the static block
     * sets its single byte to 0.
     */
    static byte[] cache_reqData = new byte[1];
    public MobileInfo mobileInfo = null;
    public byte[] reqData = null;

    public RefreshUrlReq() {
    }

    public RefreshUrlReq(MobileInfo mobileInfo, byte[] reqData) {
        this.mobileInfo = mobileInfo;
        this.reqData = reqData;
    }

    public void readFrom(JceInputStream _os) {
        this.mobileInfo = (MobileInfo) _os.read((JceStruct) cache_mobileInfo, 0, true);
        this.reqData = _os.read(cache_reqData, 1, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write((JceStruct) this.mobileInfo, 0);
        _os.write(this.reqData, 1);
    }

    static {
        MobileInfo mobileInfo = new MobileInfo();
        cache_mobileInfo = mobileInfo;
        cache_reqData[0] = 0;
    }
}
