/*
 * Base for jump handlers. dispatch runs the subclass's handle and logs any Throwable under the
 * handler's getName() instead of letting it propagate. jumpToMain is the shared step that each
 * handle shown here calls first.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.util.Log;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;

/**
 * 跳转抽象类
 *
 */
public abstract class JumpHandler {

    abstract void handle(Activity self, JumpParams params);

    abstract public String getName();

    public void jumpToMain(Activity self, JumpParams params) {
        if (params == null) {
            return;
        }
        // A missing or negative "jumpmain" leaves the main frame alone. A value such as 2 is
        // passed unchanged to startFrameTab.
        int jumMain = params.getInt("jumpmain", -1);
        if (jumMain < 0) {
            return;
        }
        FrameActivityLauncher.startFrameTab(self, jumMain);
    }

    public void dispatch(Activity self, JumpParams params) {
        try {
            handle(self, params);
        } catch (Throwable t) {
            Log.e("JumpHandler", "handle failed: " + getName(), t);
        }
    }

}
