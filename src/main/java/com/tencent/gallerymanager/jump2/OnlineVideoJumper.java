/*
 * Plays an online video from a jump. After requesting the main screen, it reads a url, a name, a
 * template id and a flow id. The player is launched only when both url and name are non-empty;
 * otherwise only the main screen is shown.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.videoplay.OnlineVideoPlayActivity;

public class OnlineVideoJumper extends JumpHandler {

    @Override
    void handle(Activity activity, JumpParams jumpParams) {
        jumpToMain(activity, jumpParams);

        String url = jumpParams.getString("url", "");
        String danceName = jumpParams.getString("", "");
        // The template id defaults to 1 when "color" is absent. It and the flow id from "btn_bg"
        // are passed to the player as read.
        int templateId = jumpParams.getInt("color", 1);
        String flowId = jumpParams.getString("btn_bg", "");

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(danceName)) {

            OnlineVideoPlayActivity.launchWithUrl(activity, url, danceName, templateId, flowId);

        }

    }

    @Override
    public String getName() {
        return "PGCMomentVideo";
    }
}
