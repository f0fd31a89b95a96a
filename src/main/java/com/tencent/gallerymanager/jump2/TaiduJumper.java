/*
 * After jumpToMain, opens a URL from the parameters in GMAuthWebviewActivity with a title that
 * falls back to a fixed default.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.auth.GMAuthWebviewActivity;

public class TaiduJumper extends JumpHandler {

    @Override
    void handle(Activity activity, JumpParams param) {
        jumpToMain(activity, param);

        String title = param.getString("title", "态度定制");
        String url = param.getString("url","");

        // An absent or empty "url" opens nothing beyond jumpToMain; the title alone never triggers
        // a launch.
        if(!TextUtils.isEmpty(url)){
            GMAuthWebviewActivity.openWebView(activity,title, url);
        }

    }

    @Override
    public String getName() {
        return "TaiduJumper";
    }
}
