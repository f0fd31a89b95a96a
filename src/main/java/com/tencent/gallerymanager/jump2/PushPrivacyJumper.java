/*
 * Calls jumpToMain and then asks PrivacyGestureStartHelper to check the privacy lock against the
 * calling activity.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.privacy.PrivacyGestureStartHelper;

public final class PushPrivacyJumper extends JumpHandler {
    @Override
    public void handle(Activity activity, JumpParams param) {
        AppManager.getInstance().getHandler();
        jumpToMain(activity, param);
        // The lock check takes a BaseFragmentActivity; for any other Activity type only jumpToMain
        // runs and no lock check happens.
        if (activity instanceof BaseFragmentActivity) {
            PrivacyGestureStartHelper.INSTANCE.checkLock((BaseFragmentActivity) activity);
        }
    }

    @Override
    public String getName() {
        return "PushPrivacy";
    }
}
