// Stand-in for the gesture password server protocol: its server commands are not in the shipped code, so every call answers as an unreachable server does (no response, null), which GestureMgr and accountsecurity.GesturePasswordHelper report as their NULL result code.
package com.tencent.gallerymanager.privacygesture.protocol;

import BELNONOR.GetGesturePasswordResp;
import BELNONOR.GetGesturePasswordStatResp;
import BELNONOR.SetGesturePasswordResp;
import BELNONOR.VerifyGesturePasswordResp;

public class GestureProtocol {

    public GetGesturePasswordStatResp getGesturePasswordStat() {
        return null;
    }

    public SetGesturePasswordResp setGesturePassword(String gestureMd5) {
        return null;
    }

    public VerifyGesturePasswordResp verifyGesturePassword(String gestureMd5) {
        return null;
    }

    public GetGesturePasswordResp getGesturePassword() {
        return null;
    }
}
