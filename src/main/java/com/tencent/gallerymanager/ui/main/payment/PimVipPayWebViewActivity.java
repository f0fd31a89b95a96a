/*
 * Hosts the membership payment page in a web view and reports each stage of the pay flow. Callers
 * enter through start or startWithProduct, which both put the same set of extras into an intent
 * and open this activity for a result. onCreate reads those extras back, loads the page and, for
 * the product variant, shows a survey button. The page callbacks onSelectPayService and
 * onPayServiceSuccess set the paySucceeded flag and close the activity, and finish turns that flag
 * into the activity result plus either a pay notification or a cancel event. PayWebViewClient
 * times each page load through pageStartTime and reports load errors with a code offset per error
 * kind.
 */
package com.tencent.gallerymanager.ui.main.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.payment.business.BuyProduct;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;

import java.net.URI;

import org.greenrobot.eventbus.EventBus;

/**
 * PIM会员支付专用webview
 */
public class PimVipPayWebViewActivity extends SecureWebViewActivity {

    /**
     * Set only by onSelectPayService. finish reads it to choose between RESULT_OK with a pay
     * notification and RESULT_CANCELED with a cancel event.
     */
    boolean paySucceeded = false;
    private String reportContext;
    private BuyProduct buyProduct;
    /**
     * Entry-point label taken from the intent. It is passed into every quality report and drives
     * the switch in onSelectPayService.
     */
    private String from;
    /**
     * Wall-clock millis stamped in onPageStarted. The error and finish callbacks subtract it to
     * get the elapsed load time.
     */
    private long pageStartTime = 0;

    /**
     * Plain entry with no product, no report context, an empty key and type 0. The survey button
     * stays hidden because onCreate shows it only for type 2.
     */
    public static void start(Activity activity, String from, String title, String url) {
        String key = "";
        launch(activity, from, title, false, url, key, null, null, 0);
    }

    /**
     * Uses type 2, so onCreate shows the survey button and counts its report item.
     */
    public static void startWithProduct(Activity activity, String from, String title, boolean wx,
                                        String url, String key,
                                        BuyProduct buyProduct, String reportContext) {
        launch(activity, from, title, wx, url, key, buyProduct, reportContext, 2);
    }

    /**
     * Request code 10000 lets the caller's onActivityResult match the result that finish sets. If
     * the activity can't be started, the exception is printed and swallowed, and the caller gets
     * no result.
     */
    private static void launch(Activity activity, String from, String title, boolean wx,
                               String url, String key,
                               BuyProduct buyProduct, String reportContext, int type) {
        Intent intent = new Intent(activity, PimVipPayWebViewActivity.class);
        intent.putExtra("extra_webview_type", type);
        intent.putExtra("extra_webview_title_text", title);
        intent.putExtra("extra_webview_wx_login", wx);
        intent.putExtra("extra_webview_from", from);
        intent.putExtra("extra_webview_url", url);
        intent.putExtra("extra_webview_key", key);
        intent.putExtra("extra_webview_buyproduct", buyProduct);
        intent.putExtra("extra_webview_report_context", reportContext);
        try {
            activity.startActivityForResult(intent, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String extractPath(String sUrl) {
        try {
            URI uri = URI.create(sUrl);
            if (uri.getPath() != null) {
                sUrl = uri.getPath();
            } else {
                sUrl = "";
            }
        } catch (Exception ignore) {
        }
        return sUrl;
    }

    @Override
    public void onPayServiceSuccess(String paymentMethod, String couponId) {
        // Reports stage 8 with the payment method and coupon joined by "|". The outcome then
        // depends only on paySucceeded, which onSelectPayService set earlier.
        BeaconReporter.reportPayQualityDetail(8, from, 0, 0, paymentMethod + "|" + couponId);
        finish();
    }

    @Override
    public void finish() {
        // The product cache is refreshed on both outcomes.
        PaymentManager.getInstance().refreshProductCache();
        if (paySucceeded) {
            setResult(RESULT_OK);
            PaymentManager.getInstance().payAndNotify(AccountInfoManager.getInstance().
                    getLoginPlatform(), from, reportContext);
        } else {
            setResult(RESULT_CANCELED);
            // On the cancel path, a flag is stored in account prefs and an event with code 6 and
            // the source is posted, so listeners learn the flow closed with no payment option
            // selected.
            AccountPrefs.getInstance().putBooleanValue("A_N_C_P_C2", true);
            EventBus.getDefault().post(new TitledCodeEvent(6, from));
        }
        // super.finish runs last, so the result set above is the one delivered to the caller.
        super.finish();
    }

    /**
     * Loads the given URL as the current page. On failure it only hides the loading dialog shown
     * in onCreate, so the spinner does not stay up.
     */
    protected void loadPage(String url, String key) {
        try {
            setCurrentUrl(url);
            webView.loadUrl(currentUrl);
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog2();
        }
    }

    /**
     * Same steps as loadPage. onCreate picks this method when the wx login extra is true.
     */
    protected void loadPageWithWxLogin(String requestUrl, String requestKey) {
        try {
            setCurrentUrl(requestUrl);
            webView.loadUrl(currentUrl);
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog2();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.callSuperOnCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes this named JavaScript bridge so page scripts cannot reach it. WebView only
            // offers removeJavascriptInterface from Honeycomb on.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        topBar = findViewById(R.id.topbar_layout);

        closeButton = (ImageView) findViewById(R.id.main_title_close_btn);
        closeButton.setOnClickListener(this);
        setCloseVisible(false);

        backButton = (ImageView) findViewById(R.id.main_title_back_btn);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.main_title_tv);

        setupWebView();
        // Set after setupWebView, so this reporting client is the one in force when the page loads
        // below.
        webView.setWebViewClient(new PayWebViewClient());

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // The dialog is hidden again by loadPage or loadPageWithWxLogin on failure.
        showLoadingDialog(getString(R.string.webview_loading));
        try {
            // Defaults to 1 when the extra is absent, which leaves the survey button hidden.
            webViewType = intent.getIntExtra("extra_webview_type", 1);
            String url = intent.getStringExtra("extra_webview_url");
            buyProduct = intent.getParcelableExtra("extra_webview_buyproduct");
            from = intent.getStringExtra("extra_webview_from");
            reportContext = intent.getStringExtra("extra_webview_report_context");

            if (intent.getBooleanExtra("extra_webview_wx_login", false)) {
                loadPageWithWxLogin(url, intent.getStringExtra("extra_webview_key"));
            } else {
                loadPage(url, intent.getStringExtra("extra_webview_key"));
            }

            String title = intent.getStringExtra("extra_webview_title_text");
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        } catch (Throwable ignore) {
        }
        // Only launches made through startWithProduct carry type 2. The report item is counted
        // each time the button is shown.
        if (webViewType == 2) {
            findViewById(R.id.main_title_wenjuan_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.main_title_wenjuan_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SecureWebViewActivity.startBasic(PimVipPayWebViewActivity.this, 1, "",
                            "https://survey.vip.example/v/2019060509465111686");
                }
            });
            ReportFacade.addItem(84728);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSelectPayService(String optionPriceName, String paymentName) {
        BeaconReporter.reportPayQualityDetail(6, from, 0, 0, optionPriceName + "|" + paymentName);
        paySucceeded = true;
        buyProduct = new BuyProduct();
        buyProduct.paymentName = paymentName;
        buyProduct.optionPriceName = optionPriceName;
        buyProduct.quantity = 1;
        PaymentManager.getInstance().setSource(paymentName);
        // With a null or empty source, no per-source item is counted.
        if (!TextUtils.isEmpty(from)) {
            // Each known source counts its own item, and any other source falls to the default
            // item.
            switch (from) {
                case "cloud":
                    ReportFacade.addItem(83136);
                    break;
                case "upload":
                    ReportFacade.addItem(83138);
                    break;
                case "upload_wx_video":
                case "upload_video":
                    ReportFacade.addItem(83142);
                    break;
                case "upload_privace":
                    ReportFacade.addItem(83140);
                    break;
                case "upload_video_privace":
                    ReportFacade.addItem(83143);
                    break;
                case "space":
                    ReportFacade.addItem(81175);
                    break;
                case "recycle":
                    ReportFacade.addItem(81176);
                    break;
                case "download":
                    ReportFacade.addItem(81177);
                    break;
                case "account":
                    ReportFacade.addItem(83146);
                    break;
                case "safe":
                    ReportFacade.addItem(81174);
                    break;
                case "auto_backup":
                    ReportFacade.addItem(82256);
                    break;
                case "plugin_wechat_clean_pay":
                    ReportFacade.addItem(83676);
                    break;
                default:
                    ReportFacade.addItem(82257);
                    break;
            }
            // Upload sources also count a grouped item on top of their own. For example,
            // "upload_privace" adds 83140 in the switch and then 83137 here.
            if (from.equals("upload") || from.equals("upload_privace")) {
                ReportFacade.addItem(83137);
            } else if (from.equals("upload_video") || from.equals("upload_wx_video") || from.equals("upload_video_privace")) {
                ReportFacade.addItem(81668);
            }
        }
    }

    @Override
    public void onCouponClicked(String coupon) {
    }


    /**
     * Reports stage 3 when a page starts and stage 4 when it finishes or fails. Failures encode
     * their kind in the code: 256 plus the WebView error code, 512 plus the SSL primary error, or
     * 768 plus the HTTP status.
     */
    public class PayWebViewClient extends SecureWebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The base handling runs first, then the report. WebView error codes are negative, so
            // a host lookup failure (-2) is reported as 254.
            super.onReceivedError(view, errorCode, description, failingUrl);
            BeaconReporter.reportPayQualityDetail(4, from, 256 + errorCode,
                    System.currentTimeMillis() - pageStartTime, extractPath(failingUrl));
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Uses the response status when the SDK and response allow it, and 1 otherwise. For
            // example, a 404 gives 1172, and the fallback gives 769. The path comes from the
            // view's current URL, not from the failing request.
            BeaconReporter.reportPayQualityDetail(4, from, 768 +
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && errorResponse != null ? errorResponse.getStatusCode() : 1),
                    System.currentTimeMillis() - pageStartTime, extractPath(view.getUrl()));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // A null SslError falls back to 1, giving code 513.
            BeaconReporter.reportPayQualityDetail(4, from, 512 + (error != null ? error.getPrimaryError() : 1),
                    System.currentTimeMillis() - pageStartTime, extractPath(view.getUrl()));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String log = "onPageFinished, url: " + url;
            super.onPageFinished(view, url);
            // Stage 4 with code 0 marks a completed load. Because errors share stage 4, one page
            // can produce both an error report and this one.
            BeaconReporter.reportPayQualityDetail(4, from, 0, System.currentTimeMillis() - pageStartTime, extractPath(url));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Stamped before the report and the base call, so every later callback for this page
            // measures from here.
            pageStartTime = System.currentTimeMillis();
            BeaconReporter.reportPayQualityDetail(3, from, 0, 0, extractPath(url));
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String log = "shouldOverrideUrlLoading, url: " + url;
            // URLs containing either app scheme are reported as stage 7 with a label. Whether the
            // load is overridden is still decided by the base client.
            if (url.contains("weixin://")) {
                BeaconReporter.reportPayQualityDetail(7, from, 0, 0, "weixin");
            } else if (url.contains("mqqapi://")) {
                BeaconReporter.reportPayQualityDetail(7, from, 0, 0, "qq");
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
