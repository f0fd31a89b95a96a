/*
 * Starts the frame activity on tab 0 with a "frame_path" extra of "back_up_notification_id_photo"
 * via startFrameWithIntent; neither jumpToMain nor any jump parameter is used.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;

public final class PushIdCardJumper extends JumpHandler {

    @Override
    protected void handle(Activity activity, JumpParams param) {
        Intent intent = new Intent();
        intent.putExtra("frame_path", "back_up_notification_id_photo");
        FrameActivityLauncher.startFrameWithIntent(activity, 0, intent);
    }

    @Override
    public String getName() {
        return "PushIdCard";
    }
}
