/*
 * Opens the shared album page behind a login prompt: after jumpToMain it creates a LoginPrompt for
 * the activity, sets an HTML-rendered title from a string resource, and shows it with a callback.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.text.Html;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareMainActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class ShareAlbumJumper extends JumpHandler {

    @Override
    public void handle(final Activity activity, JumpParams param) {
        jumpToMain(activity, param);
        LoginPrompt prompt = LoginPrompt.fromActivity(activity);
        prompt.setTitle(Html.fromHtml(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_open_share)));
        // Because isSuccess is not consulted, ShareMainActivity.openShareMain runs for any login
        // result; capturing activity inside this anonymous class is why the parameter is final.
        prompt.show(new LoginCallback() {
            @Override
            public void onLoginResult(boolean isSuccess) {
                ShareMainActivity.openShareMain(activity);
            }
        });
    }

    @Override
    public String getName() {
        return "ShareAlbum";
    }
}
