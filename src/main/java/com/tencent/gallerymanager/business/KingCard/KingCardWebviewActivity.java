package com.tencent.gallerymanager.business.KingCard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The carrier card (King card) order page: a web view on the address the cloud config sent. Without
 * an address there is nothing to show and the screen closes.
 */
public class KingCardWebviewActivity extends Activity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, KingCardWebviewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = KingCardMgr.getOrderUrl();
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
