/*
 * Opens a QQ VIP purchase page whose URL comes from the server rather than from the intent.
 * onCreate starts a background PayUrlRequestTask for a month count taken from the intent, with a
 * default of 3. The task encodes the request through encodePayUrlRequest and passes the reply
 * bytes to onPayUrlResponse. handleResponse decodes the reply, sets skey and uin cookies for the
 * returned URL and loads it. Each outcome is reported under event 80154, with a negative local
 * code for failures found on the client and the server's result code otherwise.
 */
package com.tencent.gallerymanager.ui;

import BELNONOR.GetQQVipGmUrlReq;
import BELNONOR.GetQQVipGmUrlResp;

import android.content.Context;
import android.content.Intent;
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

import com.qq.a.a.e;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.account.AccountManager;
import com.tencent.gallerymanager.net.jce.JceUtil;
import com.tencent.gallerymanager.report.Reporter;
import com.tencent.gallerymanager.report.data.ReportData;
import com.tencent.gallerymanager.util.ClientInfo;

public class QQVipPayWebViewActivity extends SecureWebViewActivity {

    // entry points used by PayUrlRequestTask
    static void onPayUrlResponse(QQVipPayWebViewActivity activity, byte[] data) {
        // The caller's thread is used as is, because handleResponse calls the web view and the
        // dialog without posting to mainHandler.
        activity.handleResponse(data);
    }

    static byte[] encodePayUrlRequest(QQVipPayWebViewActivity activity, GetQQVipGmUrlReq req) {
        return activity.encodeRequest(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This runs only BaseActivity2.onCreate, so the base class's URL-extra loading and default
        // page never run here. The view lookups below repeat that set-up instead, and they must
        // come before initWebView, which uses webView.
        super.callSuperOnCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // 初始化 WebView 控件
        webView = (WebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(0xFFFFFFFF);

        // 移除系统注册的 searchBoxJavaBridge_ 接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        topBarView = findViewById(R.id.topbar_layout);
        backButton = (ImageView) findViewById(R.id.main_title_back_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.main_title_tv);

        initWebView();

        // get url
        if (null == getIntent()) {
            finish();
        }

        // Only the failure paths in handleResponse hide this dialog; the success path leaves it
        // showing.
        showLoading(getString(R.string.webview_loading));

        webViewType = getIntent().getIntExtra(EXTRA_WEBVIEW_TYPE, WEBVIEW_TYPE_COMMON);
        // The month count defaults to 3 when the extra is absent, and start5 always sets 3.
        requestPayUrl(getIntent().getIntExtra(EXTRA_WEBVIEW_URL_MONTH, 3));

        // set title
        String title = getIntent().getStringExtra(EXTRA_WEBVIEW_TITLE_TEXT);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        setImmersive(true);
    }

    @Override
    protected void setTopBarMargin(View target, int height) {
        super.setTopBarMargin(target, height);
        if (null != topBarView) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topBarView.getLayoutParams();
            layoutParams.setMargins(0, height, 0, 0);
            topBarView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected View getTopBarView() {
        return topBarView;
    }

    @Override
    protected View getWebView() {
        return null;
    }

    private void requestPayUrl(final int month_num) {
        // Each call starts its own new thread, so every onCreate sends exactly one request.
        new Thread(new PayUrlRequestTask(this, month_num)).start();
    }

    /**
     * The product type is 1 for account type 1 or 2 and 0 for any other type. For example, account
     * type 2 with month_num 3 gives productType 1 and monthNum 3.
     */
    final GetQQVipGmUrlReq buildGmUrlRequest(final int month_num) {
        int buy_vip_product_type = 0;
        int account_type = AccountManager.getInstance().getAccountType();
        if (0 != account_type) {
            if (1 == account_type) {
                buy_vip_product_type = 1;
            } else if (2 == account_type) {
                buy_vip_product_type = 1;
            }
        }

        GetQQVipGmUrlReq req = new GetQQVipGmUrlReq();
        req.clientInfo = ClientInfo.get();
        req.productType = buy_vip_product_type;
        req.monthNum = month_num;
        return req;
    }

    private byte[] encodeRequest(GetQQVipGmUrlReq req) {
        // The encoding name, the integer 1, syncM, syncP and the request under key "req" are
        // passed in that order. The resulting bytes go through one more helper before they are
        // returned.
        final e jceoss = new e(true);
        ((com.qq.a.a.c_2) jceoss).a("UTF-8");
        jceoss.a(1);
        jceoss.b(syncM);
        jceoss.c(syncP);
        jceoss.a("req", req);
        return com.tencent.wscl.a.b.b_2.a(jceoss.a());
    }

    private void handleResponse(byte[] data) {
        // A null resp means decoding failed, and each failure branch hides the loading dialog and
        // reports its own code.
        GetQQVipGmUrlResp resp = (GetQQVipGmUrlResp) JceUtil.decode(data, new GetQQVipGmUrlResp());
        if (resp != null) {
            if (resp.result == 0) {
                // url
                String gm_url = resp.gmUrl;
                String cookie_body = resp.cookie;
                // Both the URL and the cookie must be non-empty. For example, result 0 with an
                // empty gmUrl reports -1000001 and loads nothing.
                if (TextUtils.isEmpty(gm_url)) {
                    // request gm url failed.
                    hideLoading();
                    Reporter.report(80154, ReportData.build(6, -1000001));
                    return;
                }
                if (TextUtils.isEmpty(cookie_body)) {
                    // request cookie failed.
                    hideLoading();
                    Reporter.report(80154, ReportData.build(6, -1000002));
                    return;
                }
                try {
                    // Cookies are stored before loadUrl so that the page's first request carries
                    // them. An exception from either step reports -1000004.
                    syncCookies(gm_url, cookie_body);
                    url = gm_url;
                    webView.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    Reporter.report(80154, ReportData.build(6, -1000004));  // cookie sync or load failed
                    return;
                }
                Reporter.report(80154, ReportData.build(6, 0));  // request pay url succ.
            } else {
                hideLoading();
                Reporter.report(80154, ReportData.build(6, resp.result));  // request pay url failed.
            }
        } else {
            hideLoading();
            Reporter.report(80154, ReportData.build(6, -1000003));  // response decode failed.
        }
    }

    private static String syncM = "syncm";
    private static String syncP = "GetQQVipGmUrl";
    private static String cookie_name = "skey";
    private static String cookie_group1 = "uin";
    private static String cookie_path = "/";
    private static String cookie_domain = ".qq.com";

    private void syncCookies(final String url, final String cookies) {
        // createInstance must run before CookieSyncManager.getInstance below, which throws
        // otherwise.
        CookieSyncManager.createInstance(com.tencent.h.a.a.a.a_2.a);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // As a worked example, cookies "abc" gives skey=abc;PATH=/;DOMAIN=.qq.com, and uin 12345
        // gives uin=o12345;PATH=/;DOMAIN=.qq.com.
        String cookie = cookie_name + '=' + cookies + ';' + "PATH=" + cookie_path + ';' + "DOMAIN=" + cookie_domain;
        cm.setCookie(url, cookie);
        String cookie_uin = cookie_group1 + "=o" + AccountManager.getInstance().getUin() + ';' + "PATH=" + cookie_path + ';' + "DOMAIN=" + cookie_domain;
        cm.setCookie(url, cookie_uin);
        CookieSyncManager.getInstance().sync();
    }


    /**
     * Launches the pay page with type 0, actName as the title and a fixed 3-month request. Launch
     * failures are printed and swallowed.
     */
    public static void start5(Context context, String actName) {
        final Intent intent = new Intent(context, QQVipPayWebViewActivity.class);
        intent.putExtra(EXTRA_WEBVIEW_TYPE, 0);
        intent.putExtra(EXTRA_WEBVIEW_TITLE_TEXT, actName);
        intent.putExtra(EXTRA_WEBVIEW_URL_MONTH, 3);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
