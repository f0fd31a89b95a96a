/*
 * Hosts a page in a web view with JavaScript enabled. onCreate reads the title, type and URL from
 * the intent, configures the web view through initWebView, and loads the URL, or a bundled asset
 * page when none is given. initWebView also starts a foreground-priority handler thread and
 * attaches the custom web and chrome clients and a JS bridge built with this activity. A loading
 * dialog is shown at start and removed by hideLoading or onStop. The back key walks web history
 * before leaving, file chooser results return through onActivityResult, and pause and destroy are
 * forwarded to PaymentManager.
 */
package com.tencent.gallerymanager.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.account.AccountManager;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.payment.PaymentManager;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.DialogManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class SecureWebViewActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * These intent extra keys are shared with subclasses and start4. In the code here,
     * EXTRA_WEBVIEW_URL_MONTH is read only by the pay subclass.
     */
    public static final String EXTRA_WEBVIEW_TITLE_TEXT = "extra_webview_title_text";
    public static final String EXTRA_WEBVIEW_TYPE = "extra_webview_type";
    public static final String EXTRA_WEBVIEW_URL = "extra_webview_url";
    public static final String EXTRA_WEBVIEW_URL_MONTH = "extra_webview_url_month";

    public static final int WEBVIEW_TYPE_COMMON = 1;

    protected WebView webView;
    protected ImageView backButton;
    protected TextView titleView;
    protected View topBarView;
    protected int webViewType;

    /**
     * Holds the pending file request. It is answered and cleared in onActivityResult when the
     * request code is 100.
     */
    ValueCallback<Uri> fileChooserCallback;

    IWXAPI wxApi = WXAPIFactory.createWXAPI(this, AppConfig.getWxAppId());

    /**
     * Runs on the webview-work thread created in initWebView. It stays null if that set-up failed,
     * and onDestroy quits its looper.
     */
    Handler workHandler = null;

    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    protected String url = null;
    protected String lastUrl = null;
    boolean hasError = false;

    WebViewJsBridge jsBridge = null;

    private Dialog loadingDialog = null;

    /**
     * Nothing is saved on download. When any download starts, the page runs a script that pauses
     * every video element.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            webView.loadUrl("javascript:(function(){ var videos = document.getElementsByTagName('video'); for(var i=0;i<videos.length;i++){videos[i].pause();}})()");
        }
    };


    private List<Object> pendingItems = null;
    private HashMap<String, Integer> headerMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        fixAccessibilityState();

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
        Intent intent = getIntent();
        if (null == intent) {
            finish();
        }

        showLoading(getString(R.string.webview_loading));

        webViewType = getIntent().getIntExtra(EXTRA_WEBVIEW_TYPE, WEBVIEW_TYPE_COMMON);

        // An empty or missing URL extra falls back to loadDefaultPage.
        url = intent.getStringExtra(EXTRA_WEBVIEW_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            loadDefaultPage();
        }

        // Returning true consumes the long press, so the web view's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // set title
        String title = getIntent().getStringExtra(EXTRA_WEBVIEW_TITLE_TEXT);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // 屏蔽长按事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });

        setImmersive(true);
    }

    // lets subclasses run only the base class onCreate
    protected void callSuperOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets only the top margin, to height. The bar's layout params must be LinearLayout ones, or
     * the cast throws.
     */
    @Override
    protected void setTopBarMargin(View target, int height) {
        if (null != topBarView) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topBarView.getLayoutParams();
            layoutParams.setMargins(0, height, 0, 0);
            topBarView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void setWebViewMargin(View target, int bottom) {
        if (null != webView) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            // The bottom margin becomes bottom, and the other three margins are reset to 0.
            layoutParams.setMargins(0, 0, 0, bottom);
            webView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected View getTopBarView() {
        return topBarView;
    }

    @Override
    protected View getWebView() {
        return webView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_title_back_btn) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back first steps through web history. Only when there is no history does the key go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && null != webView && webView.canGoBack()) {
            webView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel or missing data delivers null. The callback is then cleared so it is answered
        // only once.
        if (requestCode == 100 && fileChooserCallback != null) {

            Uri result = (data != null && resultCode == RESULT_OK) ? data.getData() : null;

            fileChooserCallback.onReceiveValue(result);
            fileChooserCallback = null;
        }
    }

    protected void showLoading(String msg) {
        // Nothing is shown while the activity is finishing. At most one dialog exists at a time,
        // and any error is printed rather than thrown.
        if (isFinishing()) {
            return;
        }
        try {
            if (loadingDialog == null) {
                // The dialog is built under this class key so that DialogManager.release in
                // onDestroy frees it.
                DialogBuilder builder = new DialogBuilder(this, SecureWebViewActivity.class);
                builder.setMessage((CharSequence) msg).setCancelable(true);
                loadingDialog = builder.create(3);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void hideLoading() {
        try {
            // The field is cleared only after a dismiss, so the next showLoading builds a fresh
            // dialog.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {

        com.tencent.wscl.a.b.j.b("SecureWebViewActivity", "doOnCreate");
        // Any failure here is caught and printed, which can leave the web view partly configured
        // instead of crashing onCreate.
        try {

            HandlerThread workThread = new HandlerThread("webview-work", Process.THREAD_PRIORITY_FOREGROUND);

            workThread.start();

            // getLooper blocks until the thread's looper is ready and returns null if the thread
            // has died, in which case the activity closes.
            Looper workLoop = workThread.getLooper();
            if (workLoop == null) {
                finish();
                return;
            }
            workHandler = new Handler(workLoop);
            webView.setDownloadListener(downloadListener);
            webView.setWebViewClient(new SecureWebViewClient(this));
            webView.setWebChromeClient(new SecureWebChromeClient(this));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Pages are loaded from the network and never from the cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            jsBridge = new WebViewJsBridge(this);

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        com.tencent.wscl.a.b.j.b("SecureWebViewActivity", "doOnCreate end");
    }

    protected void loadDefaultPage() {
        getIntent().getStringExtra(EXTRA_WEBVIEW_URL);

        // This bundled asset page is shown when no URL extra is given.
        String url = "file:///android_asset/demo.html";
        if ("file:///sdcard/demo.html".equals(url)) {
            File testFile = new File("/sdcard/demo.html");
            if (!testFile.exists()) {
                url = "file:///android_asset/demo.html";
            }
        }

        if (url == null || webView == null) {
            return;
        }

        com.tencent.wscl.a.b.j.b("SecureWebViewActivity", "loadUrl: " + url);

        webView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the payment manager each time the page leaves the foreground.
        PaymentManager.getInstance().onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removes any loading dialog whenever the activity stops.
        hideLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.release(SecureWebViewActivity.class);
        if (workHandler != null) {
            // Stops the work thread started in initWebView.
            workHandler.getLooper().quit();
        }

        // The current account is passed along with the destroy notice.
        PaymentManager.getInstance().onActivityDestroy(AccountManager.getInstance().getAccount());
    }

    // 打开一个新 WebView 页面
    public static void start4(final Context context, final int webViewType,
            final String title, final String url) {

        // The type, title and URL travel as extras that onCreate reads back. Launch failures are
        // printed and swallowed.
        final Intent intent = new Intent(context, SecureWebViewActivity.class);
        intent.putExtra(EXTRA_WEBVIEW_TYPE, webViewType);
        intent.putExtra(EXTRA_WEBVIEW_TITLE_TEXT, title);
        intent.putExtra(EXTRA_WEBVIEW_URL, url);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fixAccessibilityState() {
        int version = Build.VERSION.SDK_INT;
        // Runs only on API 17 with accessibility enabled. It reflectively calls
        // AccessibilityManager's setState with 0, and any reflection failure is printed and
        // ignored.
        if (version == 17) {
            try {
                AccessibilityManager am = (AccessibilityManager) getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (am.isEnabled()) {
                    Method setStateMethod = am.getClass().getDeclaredMethod("setState", new Class[]{int.class});
                    setStateMethod.setAccessible(true);
                    setStateMethod.invoke(am, new Object[]{0});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
