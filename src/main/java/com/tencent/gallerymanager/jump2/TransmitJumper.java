/*
 * Calls jumpToMain and then opens TransmitCenterActivity, passing the boolean "EXTRA_TO_UPLOAD"
 * parameter as its flag; a missing key passes false.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransmitCenterActivity;

public class TransmitJumper extends JumpHandler {
    @Override
    public void handle(Activity activity, JumpParams param) {
        jumpToMain(activity, param);
        TransmitCenterActivity.startUploadCenterFlag(activity, param.getBoolean("EXTRA_TO_UPLOAD", false));
    }

    @Override
    public String getName() {
        return "Transmit";
    }
}
