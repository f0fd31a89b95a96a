/*
 * Obtains a pay page address from the server and opens it in a web view with login cookies set.
 * onCreate shows a loading dialog and calls fetchPayUrl with the month count from the intent. That
 * request runs on a pool thread: buildRequest fills the request, encodeRequest wraps it in a
 * named-function packet and encrypts it, and the reply bytes go to handleResponse. handleResponse
 * decodes the reply; on result 0 with both url and key present, it sets cookies through
 * syncCookies and loads the url. Each of its outcomes is reported to item 80154 with a code, 0 for
 * success and a fixed negative value for each local failure.
 */
package com.tencent.gallerymanager.ui.main.payment;

import BELNONOR.GetQQVipGmUrlReq;
import BELNONOR.GetQQVipGmUrlResp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import common.foundation.platform.app.base.context.AppContextHolder;
import common.foundation.network.config.CommonConfig;
import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.PacketRequest;
import app.storage.TeaCrypto;

import com.qq.jce.wup.UniPacket;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.qq.taf.jce.JceUtil;
import com.tencent.gallerymanager.prefs.WebUrls;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.IOException;

import okhttp3.Response;

public class QQVipPayWebViewActivity extends SecureWebViewActivity {

    /**
     * The servant and function names select the server handler, and the request id is always 1.
     * The whole encoded packet is encrypted with TeaCrypto before it is sent.
     */
    private byte[] encodeRequest(GetQQVipGmUrlReq req) {
        UniPacket packet = new UniPacket(true);
        packet.setEncodeName("UTF-8");
        packet.setRequestId(1);
        packet.setServantName("syncm");
        packet.setFuncName("GetQQVipGmUrl");
        packet.put("req", req);

        return TeaCrypto.encryptBytes(packet.encode());
    }

    /**
     * Runs the request off the main thread and posts UI work back through mainHandler. A
     * non-success HTTP status is reported as -1000000 minus the status, so 502 gives -1000502,
     * which never collides with the local codes -1000001 to -1000004.
     */
    private void fetchPayUrl(final int months) {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                byte[] payload = encodeRequest(buildRequest(months));
                PacketRequest request = HttpClient.newPacketRequest();
                request.setPayload(payload);
                request.setHost(WebUrls.getJsyncHost());
                request.setConfig(CommonConfig.getDefault());

                Response response = null;
                try {
                    response = request.build().execute();
                    final int code = response.code();
                    if (!response.isSuccessful()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog2();
                                ReportFacade.addParamValues(80154,
                                        ReportKeys.buildVersionKey(6, -1000000 - code));
                            }
                        });
                        return;
                    }
                    // The body is read fully and then decoded by handleResponse on this same
                    // worker thread.
                    byte[] bytes = response.body().bytes();
                    handleResponse(bytes);
                } catch (IOException e) {
                    // A network failure is only printed; no report is added.
                    e.printStackTrace();
                } finally {
                    // Closes the response whether or not the body was read. Errors from closing
                    // are printed and ignored.
                    try {
                        if (response != null && response.body() != null) {
                            response.close();
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * svipFlag is 1 only when the value is 1 or 2. For example, 2 gives 1 and 3 gives 0.
     */
    private GetQQVipGmUrlReq buildRequest(int months) {
        int appid = AccountInfoManager.getInstance().getTouchPppTp();
        int svipFlag = 0;
        if (appid != 0 && (1 == appid || 2 == appid)) {
            svipFlag = 1;
        }
        GetQQVipGmUrlReq req = new GetQQVipGmUrlReq();
        req.comm = DeviceInfoUtil.getCommInfo();
        req.svipFlag = svipFlag;
        req.months = months;
        return req;
    }

    private void handleResponse(byte[] body) {
        // A null result from decoding counts as a decode failure and is reported as -1000003.
        GetQQVipGmUrlResp response = (GetQQVipGmUrlResp) JceUtil.decode(body, new GetQQVipGmUrlResp());
        if (response != null) {
            // A nonzero server result is reported as received.
            if (response.result == 0) {
                String url = response.url;
                String key = response.skey;
                // Both url and key are required before any cookie is written: an empty url reports
                // -1000001 and an empty key reports -1000002.
                if (TextUtils.isEmpty(url)) {
                    dismissLoadingDialog2();
                    ReportFacade.addParamValues(80154,
                            ReportKeys.buildVersionKey(6, -1000001));
                    return;
                }

                if (TextUtils.isEmpty(key)) {
                    dismissLoadingDialog2();
                    ReportFacade.addParamValues(80154,
                            ReportKeys.buildVersionKey(6, -1000002));
                    return;
                }

                try {
                    // Cookies are set before loadUrl so the first page request carries them. An
                    // exception from either step reports -1000004.
                    syncCookies(url, key);
                    setCurrentUrl(url);
                    webView.loadUrl(currentUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoadingDialog2();
                    ReportFacade.addParamValues(80154,
                            ReportKeys.buildVersionKey(6, -1000004));
                    return;
                }

                // Success is recorded once the load is issued, not when the page finishes.
                ReportFacade.addParamValues(80154,
                        ReportKeys.buildVersionKey(6, 0));
            } else {
                dismissLoadingDialog2();
                ReportFacade.addParamValues(80154,
                        ReportKeys.buildVersionKey(6, response.result));
            }
        } else {
            dismissLoadingDialog2();
            ReportFacade.addParamValues(80154,
                    ReportKeys.buildVersionKey(6, -1000003));
        }
    }

    /**
     * Writes skey and uin cookies scoped to the domain with path "/". The uin value is "o"
     * followed by the login account. sync() then flushes them to cookie storage.
     */
    private void syncCookies(String url, String key) {
        CookieSyncManager syncManager = CookieSyncManager.createInstance(AppContextHolder.context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String skey = "skey=" + key + ";PATH=/;DOMAIN=.vip.example";
        cookieManager.setCookie(url, skey);
        String uin = "uin=o" + AccountInfoManager.getInstance().getLoginAccount() + ";PATH=/;DOMAIN=.vip.example";
        cookieManager.setCookie(url, uin);
        syncManager.sync();
    }

    /**
     * Always asks for 3 months and uses type 0. The activity is started without a result request,
     * and a failure to start is printed and swallowed.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, QQVipPayWebViewActivity.class);
        intent.putExtra("extra_webview_type", 0);
        intent.putExtra("extra_webview_title_text", title);
        intent.putExtra("extra_webview_url_month", 3);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.callSuperOnCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        topBar = findViewById(R.id.topbar_layout);

        backButton = (ImageView) findViewById(R.id.main_title_back_btn);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.main_title_tv);

        setupWebView();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        showLoadingDialog(getString(R.string.webview_loading));
        try {
            webViewType = intent.getIntExtra("extra_webview_type", 1);
            // Defaults to 3 months when the extra is absent.
            int month = intent.getIntExtra("extra_webview_url_month", 3);
            // The fetch is asynchronous, so the title below is set before any reply arrives.
            fetchPayUrl(month);
            String title = intent.getStringExtra("extra_webview_title_text");
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        } catch (Throwable ignore) {
        }
    }
}
