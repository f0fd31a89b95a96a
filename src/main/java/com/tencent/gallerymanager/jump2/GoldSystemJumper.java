/*
 * Opens the gold system page behind a login prompt: after jumpToMain it creates a LoginPrompt for
 * the activity, titles it with HTML-rendered text from a string resource, and shows it with a
 * callback.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.text.Html;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.goldsystem.baopi.GoldSystemMainActivity;

public class GoldSystemJumper extends JumpHandler {

    @Override
    public void handle(final Activity activity, JumpParams param) {
        jumpToMain(activity, param);
        LoginPrompt prompt = LoginPrompt.fromActivity(activity);
        prompt.setTitle(Html.fromHtml(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_open_gold)));
        // isSuccess is ignored here, so GoldSystemMainActivity starts on any login result the
        // prompt reports; the final activity parameter is what this anonymous class captures.
        prompt.show(new LoginCallback() {
            @Override
            public void onLoginResult(boolean isSuccess) {
                GoldSystemMainActivity.start(activity);
            }
        });
    }

    @Override
    public String getName() {
        return "GoldSystem";
    }
}
