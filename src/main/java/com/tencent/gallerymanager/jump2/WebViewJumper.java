/*
 * Supplies MultiIntentJumper with an Intent for SecureWebViewActivity carrying the "url"
 * parameter, so the page opens stacked over the main frame as the jump mode decides.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;

public class WebViewJumper extends MultiIntentJumper {

    @Override
    Intent buildIntent(Activity activity, JumpParams param) {
        String url = param.getString("url","");

        // The Intent is never null, so MultiIntentJumper's frame-only branch is never taken for
        // this jumper; a missing url passes an empty string.
        Intent mainIt = new Intent(activity, SecureWebViewActivity.class);
        mainIt.putExtra("extra_webview_type", 0);
        mainIt.putExtra("extra_webview_title_text", "");
        mainIt.putExtra("extra_webview_url", url);
        return mainIt;
    }

    @Override
    public String getName() {
        return "WebView";
    }
}
