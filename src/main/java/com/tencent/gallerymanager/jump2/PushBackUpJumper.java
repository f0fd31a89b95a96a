/*
 * Starts the frame activity on tab 0 with an Intent extra marking the launch as
 * "back_up_from_notification"; the jump parameters are ignored and jumpToMain is not called.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;

public class PushBackUpJumper extends JumpHandler {
    @Override
    void handle(Activity activity, JumpParams param) {
        Intent intent = new Intent();
        intent.putExtra("extra_from", "back_up_from_notification");
        FrameActivityLauncher.startFrameWithIntent(activity, 0, intent);
    }

    @Override
    public String getName() {
        return "PushBackUp";
    }
}
