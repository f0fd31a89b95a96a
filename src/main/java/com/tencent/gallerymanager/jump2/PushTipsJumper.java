/*
 * Opens the frame activity on the tab given by "jumpmain", passing the "action" parameter, empty
 * when absent; jumpToMain is not called.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;

public class PushTipsJumper extends JumpHandler {

    @Override
    public void handle(Activity activity, JumpParams param) {
        if (param == null) {
            return;
        }
        int jumpFragment = param.getInt("jumpmain", -1);
        // A null parameter set, a missing "jumpmain" (read as -1) or any negative value ends the
        // jump without opening anything.
        if (jumpFragment < 0) {
            return;
        }

        FrameActivityLauncher.startFrameWithAction(activity, jumpFragment, param.getString("action", ""));
    }

    @Override
    public String getName() {
        return "PushTipsJumper";
    }
}
