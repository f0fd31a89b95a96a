/*
 * Opens the frame activity on tab index 2 through FrameActivityLauncher, ignoring the jump
 * parameters and never calling jumpToMain.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;

public class ClassifyJumper extends JumpHandler {

    @Override
    public void handle(Activity activity, JumpParams param) {
        FrameActivityLauncher.startFrameTab(activity, 2);
    }

    @Override
    public String getName() {
        return "Classify";
    }
}
