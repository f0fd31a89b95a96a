package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Asks the server to text a verification code: the device info at tag 0, the phone number at tag 1
 * and the scenario at tag 2 (1 binds a new number, 2 confirms the bound one). Every tag is optional
 * on read; null fields are left out.
 */
public final class SendMobilePhoneVerifyCodeReq extends JceStruct {
    public MobileInfo mobileInfo = null;

    public String mobilePhoneNum = "";

    public int scenario = 0;

    public SendMobilePhoneVerifyCodeReq() {
    }

    public SendMobilePhoneVerifyCodeReq(MobileInfo mobileInfo, String mobilePhoneNum, int scenario) {
        this.mobileInfo = mobileInfo;
        this.mobilePhoneNum = mobilePhoneNum;
        this.scenario = scenario;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, false);
        this.mobilePhoneNum = jceInputStream.readString(1, false);
        this.scenario = jceInputStream.read(this.scenario, 2, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (mobileInfo != null) {
            jceOutputStream.write(mobileInfo, 0);
        }
        if (mobilePhoneNum != null) {
            jceOutputStream.write(mobilePhoneNum, 1);
        }
        jceOutputStream.write(scenario, 2);
    }

    static MobileInfo cache_mobileInfo = new MobileInfo();
}
