package com.tencent.gallerymanager.security.net;

import BELNONOR.BindMobilePhoneReq;
import BELNONOR.BindMobilePhoneResp;
import BELNONOR.GetMobileBindStatReq;
import BELNONOR.GetMobileBindStatResp;
import BELNONOR.SendMobilePhoneVerifyCodeReq;
import BELNONOR.SendMobilePhoneVerifyCodeResp;
import BELNONOR.VerifyMobilePhoneReq;
import BELNONOR.VerifyMobilePhoneResp;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

/**
 * The secure-phone commands of the app's server, for the signed-in account the device info names:
 * a verification code texted to a number, binding a number with its code, the binding's state, and
 * confirming the bound number with its code. Each call blocks until the server answers and returns
 * its answer, or null when none came, which MobilePhoneHelper reports as MobileResultCode.NULL.
 */
public class MobilePhoneBindApi {
    public static final int CMD_SEND_CODE = 7795;
    public static final int CMD_BIND = 7796;
    public static final int CMD_GET_STAT = 7797;
    public static final int CMD_VERIFY = 7798;

    /** scenario: 1 to bind a new number, 2 to confirm the bound one. */
    public SendMobilePhoneVerifyCodeResp sendVerifyCode(String phone, int scenario) {
        return SharkSender.sendData(CMD_SEND_CODE, new SendMobilePhoneVerifyCodeReq(DeviceInfoUtil.getMobileInfo(), phone, scenario),
                new SendMobilePhoneVerifyCodeResp());
    }

    public BindMobilePhoneResp bindMobilePhone(String phone, String code) {
        return SharkSender.sendData(CMD_BIND, new BindMobilePhoneReq(DeviceInfoUtil.getMobileInfo(), phone, code),
                new BindMobilePhoneResp());
    }

    public GetMobileBindStatResp getMobileBindStat() {
        return SharkSender.sendData(CMD_GET_STAT, new GetMobileBindStatReq(DeviceInfoUtil.getMobileInfo()),
                new GetMobileBindStatResp());
    }

    /** The callers pass the texted code as the second argument. */
    public VerifyMobilePhoneResp verifyMobilePhone(String phone, String code) {
        return SharkSender.sendData(CMD_VERIFY, new VerifyMobilePhoneReq(DeviceInfoUtil.getMobileInfo(), phone, code),
                new VerifyMobilePhoneResp());
    }
}
