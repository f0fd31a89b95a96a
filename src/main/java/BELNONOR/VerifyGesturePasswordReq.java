/*
 * Packs a MobileInfo struct and a gesture password digest string into a JCE request. Both fields
 * are optional on the wire: writeTo leaves out whichever one is null, and readFrom accepts a
 * stream in which either tag is absent.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VerifyGesturePasswordReq extends JceStruct {
    /**
     * 手机信息
     */
    public MobileInfo mobileInfo = null;

    /**
     * 手势密码的md5
     */
    public String gesturePasswordMd5 = "";

    public VerifyGesturePasswordReq() {
    }

    public VerifyGesturePasswordReq(MobileInfo mobileInfo, String gesturePasswordMd5) {
        this.mobileInfo = mobileInfo;
        this.gesturePasswordMd5 = gesturePasswordMd5;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The static cache_mobileInfo instance is the type template that tells the stream which
        // struct to decode at tag 0, and the result is cast back to MobileInfo.
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, false);
        this.gesturePasswordMd5 = jceInputStream.readString(1, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        MobileInfo mobileInfo = this.mobileInfo;
        if (mobileInfo != null) {
            jceOutputStream.write(mobileInfo, 0);
        }

        String gesturePasswordMd5 = this.gesturePasswordMd5;
        if (gesturePasswordMd5 != null) {
            jceOutputStream.write(gesturePasswordMd5, 1);
        }
    }

    static MobileInfo cache_mobileInfo = new MobileInfo();
}
