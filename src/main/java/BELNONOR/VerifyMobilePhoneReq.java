/*
 * Builds a JCE request that carries a MobileInfo struct, a phone number and a verification code at
 * tags 0, 1 and 2. All three are optional: writeTo skips null fields and readFrom tolerates
 * missing tags, so a sender may leave any of them unset.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VerifyMobilePhoneReq extends JceStruct {
    /**
     * 手机信息
     */
    public MobileInfo mobileInfo = null;

    /**
     * 手机号
     */
    public String mobilePhoneNum = "";

    /**
     * 验证码
     */
    public String verifyCode = "";

    public VerifyMobilePhoneReq() {
    }

    public VerifyMobilePhoneReq(MobileInfo mobileInfo, String mobilePhoneNum, String verifyCode) {
        this.mobileInfo = mobileInfo;
        this.mobilePhoneNum = mobilePhoneNum;
        this.verifyCode = verifyCode;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // cache_mobileInfo serves as the template that tells the stream which struct type sits at
        // tag 0. Because it is static, every instance of this class shares it.
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, false);
        this.mobilePhoneNum = jceInputStream.readString(1, false);
        this.verifyCode = jceInputStream.readString(2, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        MobileInfo mobileInfo = this.mobileInfo;
        if (mobileInfo != null) {
            jceOutputStream.write(mobileInfo, 0);
        }

        String mobilePhoneNum = this.mobilePhoneNum;
        if (mobilePhoneNum != null) {
            jceOutputStream.write(mobilePhoneNum, 1);
        }

        String verifyCode = this.verifyCode;
        if (verifyCode != null) {
            jceOutputStream.write(verifyCode, 2);
        }
    }

    static MobileInfo cache_mobileInfo = new MobileInfo();

}
