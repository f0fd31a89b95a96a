/*
 * Handles the browser jump: it calls jumpToMain, then passes the "params" value, or an empty
 * string when absent, to JumpRouter.openInBrowser.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.jump.JumpRouter;

public class BrowserJumper extends JumpHandler {

    @Override
    public void handle(final Activity activity, JumpParams param) {
        jumpToMain(activity, param);
        JumpRouter.openInBrowser(activity, param.getString("params", ""));
    }

    @Override
    public String getName() {
        return "Brower";
    }
}
