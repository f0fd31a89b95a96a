/*
 * Shows a payment web page in an embedded WebView, set up from the intent extras that the static
 * start method writes. onCreate wires the views and a custom client, shows a loading indicator,
 * and then takes one of two load paths. When the wx login flag is set, the page loads directly.
 * Otherwise the code first writes session cookies (the skey plus the account uin) into the shared
 * cookie store. Both paths store the URL in the inherited url field and hide the loading indicator
 * if loading throws.
 */
package com.tencent.gallerymanager.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.account.AccountManager;
import com.tencent.gallerymanager.payment.BuyProduct;

public class PimVipPayWebViewActivity extends SecureWebViewActivity {


    /**
     * Product passed in by the caller as a parcelable extra. It stays null when the extra is
     * absent.
     */
    private BuyProduct buyProduct = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = ((WebView) findViewById(R.id.web_view));
        webView.setBackgroundColor(Color.WHITE);
        // Remove the search box bridge that older WebViews expose to JavaScript
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        topBarView = findViewById(R.id.topbar_layout);

        backButton = (ImageView) findViewById(R.id.main_title_back_btn);
        backButton.setOnClickListener(this);
        titleView = ((TextView) findViewById(R.id.main_title_tv));

        initWebView();
        // The custom client is set here, after initWebView, so it is the one in effect for the
        // loads below.
        webView.setWebViewClient(new PimVipPayWebViewClient(this));

        if (getIntent() == null) {
            finish();
        }
        showLoading(getString(R.string.webview_loading));

        // start always writes 0, so the default of 1 applies only when some other launcher omits
        // the extra.
        webViewType = getIntent().getIntExtra("extra_webview_type", 1);
        String url = getIntent().getStringExtra("extra_webview_url");
        buyProduct = (BuyProduct)getIntent().getParcelableExtra("extra_webview_buyproduct");
        // When the wx login flag is true, no cookies are written and the skey extra is ignored.
        if (getIntent().getBooleanExtra("extra_webview_wx_login", false)) {
            loadUrl(url);
        } else {
            loadUrlWithCookies(url, getIntent().getStringExtra("extra_webview_key"));
        }
        String raw = getIntent().getStringExtra("extra_webview_title_text");
        // A null or empty title leaves whatever text the layout already shows.
        if (!TextUtils.isEmpty(raw)) {
            this.titleView.setText(raw);
        }
        setImmersiveMode(true);
    }


    /**
     * Only the top bar moves down by the title height; a 72 px title gives it a 72 px top margin.
     * The webView argument is not moved. The cast requires the top bar's layout params to be
     * LinearLayout params.
     */
    @Override
    protected void setWebViewMargin(View webView, int titleHeight) {

        if (topBarView != null) {
            LinearLayout.LayoutParams topLayoutRP = (LinearLayout.LayoutParams) topBarView.getLayoutParams();
            topLayoutRP.setMargins(0, titleHeight, 0, 0);
            topBarView.setLayoutParams(topLayoutRP);
        }
    }

    @Override
    protected View getTopBarView() {
        return topBarView;
    }

    @Override
    protected View getWebView(){
        return null;
    }


    private void loadUrlWithCookies(String url, String skey) {
        try {
            // Cookies are written before loadUrl so that the first request already carries them.
            syncCookies(url, skey);
            this.url = url;
            this.webView.loadUrl(this.url);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    // Sets the login cookies (skey and uin) for the page before it is loaded
    private void syncCookies(String url, String skey) {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(AppContextHolder.appContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Both cookies use path / and a leading-dot domain so that every subdomain receives them.
        // The uin value below gets an "o" prefix in front of the account number.
        cookieManager.setCookie(url, "skey=" + skey + ";PATH=/;DOMAIN=.qq.com");
        cookieManager.setCookie(url, "uin=o" + AccountManager.getInstance().getUin() + ";PATH=/;DOMAIN=.qq.com");
        // sync flushes the cookie store so the load that follows sees the new values.
        cookieSyncManager.sync();
    }

    private void loadUrl(String url) {
        try {
            this.url = url;
            this.webView.loadUrl(this.url);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * Packs the arguments into the extras that onCreate reads. A launch failure is only logged, so
     * the caller gets no signal that it failed.
     */
    public static void start(Context activity, String webViewTitle, boolean wxLogin, String webViewUrl, String skey, BuyProduct buyProduct) {
        Intent in = new Intent(activity, com.tencent.gallerymanager.ui.PimVipPayWebViewActivity.class);
        in.putExtra("extra_webview_type", 0);
        in.putExtra("extra_webview_title_text", webViewTitle);
        in.putExtra("extra_webview_wx_login", wxLogin);
        in.putExtra("extra_webview_url", webViewUrl);
        in.putExtra("extra_webview_key", skey);
        in.putExtra("extra_webview_buyproduct", buyProduct);
        try {
            activity.startActivity(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
