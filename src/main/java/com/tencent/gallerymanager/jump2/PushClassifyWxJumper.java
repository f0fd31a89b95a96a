/*
 * Calls jumpToMain and then launches WeChatMediaViewActivity with null as its second argument; the
 * jump parameters reach only jumpToMain.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.business.wechatmedia.ui.view.WeChatMediaViewActivity;
import com.tencent.gallerymanager.jump.model.JumpParams;

public final class PushClassifyWxJumper extends JumpHandler {

    @Override
    protected void handle(Activity activity, JumpParams param) {
        jumpToMain(activity,param);
        WeChatMediaViewActivity.launch(activity, null);
    }

    @Override
    public String getName() {
        return "PushClassifyWX";
    }
}
