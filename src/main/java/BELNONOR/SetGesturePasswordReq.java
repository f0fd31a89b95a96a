package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Gesture password set request, laid out as VerifyGesturePasswordReq: the device info at tag 0 and
 * the gesture's hash at tag 1, both optional and left out when null.
 */
public final class SetGesturePasswordReq extends JceStruct {
    public MobileInfo mobileInfo = null;

    public String gesturePasswordMd5 = "";

    public SetGesturePasswordReq() {
    }

    public SetGesturePasswordReq(MobileInfo mobileInfo, String gesturePasswordMd5) {
        this.mobileInfo = mobileInfo;
        this.gesturePasswordMd5 = gesturePasswordMd5;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, false);
        this.gesturePasswordMd5 = jceInputStream.readString(1, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (mobileInfo != null) {
            jceOutputStream.write(mobileInfo, 0);
        }
        if (gesturePasswordMd5 != null) {
            jceOutputStream.write(gesturePasswordMd5, 1);
        }
    }

    static MobileInfo cache_mobileInfo = new MobileInfo();
}
