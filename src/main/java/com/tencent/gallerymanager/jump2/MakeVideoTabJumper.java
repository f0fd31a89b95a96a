/*
 * Opens the frame activity on tab index 5 via FrameActivityLauncher; it ignores the parameters and
 * does not call jumpToMain.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;

public class MakeVideoTabJumper extends JumpHandler{

    @Override
    void handle(Activity activity, JumpParams param) {
        FrameActivityLauncher.startFrameTab(activity,5);
    }

    @Override
    public String getName() {
        return "MakeVideoTabJumper";
    }
}
