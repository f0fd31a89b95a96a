/*
 * Shows a web page for an H5 payment flow: the URL comes from the "con_month_url" intent extra and
 * loads into a WebView with JavaScript on. A text field and button let the user edit and reload
 * it. The WebViewClient sends mqqapi, weixin and sms links to other apps, cancels pages with SSL
 * errors, runs APMidasPayAPI.h5PayInit after each page finishes and closes the activity when a URL
 * containing "/dofinishme" starts. The WebChromeClient first offers each JavaScript alert to
 * APMidasPayAPI.h5PayHook.
 */
package com.tencent.ep.vip.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;

import com.tencent.midas.api.APMidasPayAPI;

public class VIPInnerH5Activity extends Activity {

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the request itself.
            if (url == null) {
                return false;
            }

            // These schemes cannot load inside the WebView, so they open as an ACTION_VIEW intent
            // for another app. Returning true stops the WebView from trying them.
            if (url.startsWith("mqqapi://") || url.startsWith("weixin://") || url.startsWith("sms://")) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the WebView drop any page whose certificate fails, rather than
            // showing it.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, including reloads from the button, so the payment
            // bridge is set up on each new page.
            APMidasPayAPI.h5PayInit(VIPInnerH5Activity.this, view);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A page can close this activity by navigating to any URL containing "/dofinishme".
            // The check runs when loading starts, before the page renders.
            if (url.contains("/dofinishme")) {
                finish();
            }
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // A result of 0 means the pay hook handled the alert, so the alert is dismissed
            // without a dialog. Other results fall back to the default alert.
            if (APMidasPayAPI.h5PayHook(VIPInnerH5Activity.this, view, url, message, result) == 0) {
                result.cancel();
                return true;
            }
            return super.onJsAlert(view, url, message, result);
        }
    };
    private WebView webView;
    private EditText urlEditText;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_pay_h5);

        try {
            // A failure reading the extra is only logged, which leaves url null.
            url = getIntent().getStringExtra("con_month_url");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // finish() only schedules closing, so the rest of onCreate still runs for an empty URL.
        if (TextUtils.isEmpty(url)) {
            finish();
        }

        webView = findViewById(ViewIds.h5_sample_webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);   //开启WebView调试，支持谷歌chrome`inspect'功能
        }

        urlEditText = findViewById(ViewIds.h5_sample_url_edittext);
        urlEditText.setText(url);
        webView.loadUrl(url);
        findViewById(ViewIds.h5_sample_load_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes whatever text is in the field, without checks, as the new page to load.
                url = urlEditText.getText().toString();
                webView.loadUrl(url);
            }
        });
    }

}
