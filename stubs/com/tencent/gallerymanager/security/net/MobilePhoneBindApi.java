// Stand-in for the secure-phone binding server protocol: its server commands are not in the shipped code, so every call answers as an unreachable server does (no response, null), which MobilePhoneHelper reports as MobileResultCode.NULL.
package com.tencent.gallerymanager.security.net;

import BELNONOR.BindMobilePhoneResp;
import BELNONOR.GetMobileBindStatResp;
import BELNONOR.SendMobilePhoneVerifyCodeResp;
import BELNONOR.VerifyMobilePhoneResp;

public class MobilePhoneBindApi {

    public SendMobilePhoneVerifyCodeResp sendVerifyCode(String phone, int scenario) {
        return null;
    }

    public BindMobilePhoneResp bindMobilePhone(String phone, String code) {
        return null;
    }

    public GetMobileBindStatResp getMobileBindStat() {
        return null;
    }

    public VerifyMobilePhoneResp verifyMobilePhone(String phone, String code) {
        return null;
    }
}
