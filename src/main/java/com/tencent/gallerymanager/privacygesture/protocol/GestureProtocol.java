package com.tencent.gallerymanager.privacygesture.protocol;

import BELNONOR.GetGesturePasswordReq;
import BELNONOR.GetGesturePasswordResp;
import BELNONOR.GetGesturePasswordStatReq;
import BELNONOR.GetGesturePasswordStatResp;
import BELNONOR.SetGesturePasswordReq;
import BELNONOR.SetGesturePasswordResp;
import BELNONOR.VerifyGesturePasswordReq;
import BELNONOR.VerifyGesturePasswordResp;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

/**
 * The gesture password commands of the app's server, for the signed-in account the device info
 * names. Each call blocks until the server answers and returns its answer, or null when none came
 * (no network, timeout), which GestureMgr and GesturePasswordHelper report as their NULL result.
 */
public class GestureProtocol {
    public static final int CMD_GET_STAT = 7791;
    public static final int CMD_SET = 7792;
    public static final int CMD_VERIFY = 7793;
    public static final int CMD_GET = 7794;

    public GetGesturePasswordStatResp getGesturePasswordStat() {
        return SharkSender.sendData(CMD_GET_STAT, new GetGesturePasswordStatReq(DeviceInfoUtil.getMobileInfo()),
                new GetGesturePasswordStatResp());
    }

    public SetGesturePasswordResp setGesturePassword(String gestureMd5) {
        return SharkSender.sendData(CMD_SET, new SetGesturePasswordReq(DeviceInfoUtil.getMobileInfo(), gestureMd5),
                new SetGesturePasswordResp());
    }

    public VerifyGesturePasswordResp verifyGesturePassword(String gestureMd5) {
        return SharkSender.sendData(CMD_VERIFY, new VerifyGesturePasswordReq(DeviceInfoUtil.getMobileInfo(), gestureMd5),
                new VerifyGesturePasswordResp());
    }

    public GetGesturePasswordResp getGesturePassword() {
        return SharkSender.sendData(CMD_GET, new GetGesturePasswordReq(DeviceInfoUtil.getMobileInfo()),
                new GetGesturePasswordResp());
    }
}
