/*
 * Hosts an in-app browser screen that loads the URL from its launching intent, with a top bar for
 * back, close and a share menu. The static start methods put the URL, title, type, cache flag,
 * orientation and source into extras. onCreate reads them, then setupWebView installs the
 * settings, the two client classes and the WebJsBridge. Page script reaches native code through
 * confirm() messages with a #js_invoke# or #js_on# prefix, which are forwarded to the bridge.
 * After each page finishes, a background thread claims a flag guarded by jsLock, injects a script
 * decrypted from an asset and runs sys:init, and the flag is released when that chain completes.
 * File uploads go out through a chooser, the in-app selector or the camera and come back in
 * onActivityResult to whichever ValueCallback is pending.
 */
package com.tencent.gallerymanager.ui.main.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.CallableRequest;
import common.foundation.network.http.request.HttpRequestBuilder;
import common.foundation.network.http.callback.FileDownloadCallback;
import app.storage.TeaCrypto;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.MediaDirectories;
import com.tencent.gallerymanager.permission.PermissionDialogs;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.permission.PermissionRequester;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.service.downloadapp.DownloadAppUtils;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.dialog.DrawShareDialog;
import com.tencent.gallerymanager.ui.main.OuterSelectActivity;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.PackageQuery;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.AppVersionUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.share.ShareHelper;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.midas.api.APMidasPayAPI;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureWebViewActivity extends BaseFragmentTintBarActivity implements WebJsBridge.WebViewListener,
        View.OnClickListener, PermissionRequester.PermissionCallback {
    private static final String TAG = SecureWebViewActivity.class.getSimpleName();

    /**
     * Intent extra keys written by the start methods and read back in onCreate; a value arrives
     * only if both sides use the same key.
     */
    private static final String EXTRA_WEBVIEW_URL = "extra_webview_url";
    private static final String EXTRA_WEBVIEW_TYPE = "extra_webview_type";

    private static final String EXTRA_TITLE_TEXT = "extra_webview_title_text";
    // 设置activity的屏幕方向
    private static final String EXTRA_ORIENTATION = "extra_orientation";
    private static final String EXTRA_CACHE = "extra_cache";
    private static final String EXTRA_FROM_SOURCE = "extra_from_source";

    /**
     * Request code for the location permission asked from the geolocation dialog;
     * onRequestPermissionsResult matches it to answer the stored geoCallback.
     */
    private static final int REQUEST_CODE_LOCATION = 16061;

    /**
     * Read from the launching intent in onCreate, defaulting to 1 when the extra is absent.
     */
    protected int webViewType;
    /**
     * Created on first use with request code 29 when the camera option is picked; the permission
     * callbacks ignore any result whose code differs from this requester's.
     */
    private PermissionRequester permissionHelper;
    /**
     * Pending upload callback from the openFileChooser overloads; it is answered once, with null
     * on cancel or failure, and then cleared so the page is not answered twice.
     */
    private ValueCallback<Uri> fileCallback;

    /**
     * Pending callback from onShowFileChooser; cancelFileCallbacks answers it and fileCallback
     * with null, and onActivityResult clears it after delivering a result.
     */
    private ValueCallback<Uri[]> fileCallbackArray;
    /**
     * 启动相机拍摄的文件保存地址
     */
    private String cameraImagePath;
    /**
     * 分享标题
     */
    private String shareTitle;
    /**
     * 分享链接
     */
    private String shareUrl;
    /**
     * 分享详情
     */
    private String shareDesc;
    /**
     * 分享图片
     */
    private String shareImage;
    /**
     * Set in onCreate and nulled by destroyWebView; later callbacks and background work check it
     * for null because teardown can come first.
     */
    protected WebView webView;
    protected ProgressBar progressBar;

    protected ImageView backButton;
    protected ImageView closeButton;
    protected TextView titleView;
    protected View topBar;
    protected View moreButton;

    /**
     * Built on the thread that creates the activity, so title and progress updates sent through it
     * are applied to the views on that thread rather than on the caller's.
     */
    private final Handler handler2 = new ActivityHandler(this);
    /**
     * Monitor for jsSessionBusy: the injection thread waits on it while a session is in flight,
     * and releaseJsLock notifies it.
     */
    private final Object jsLock = new Object();
    /**
     * Lets injectScript, which runs on a background thread, post the script evaluation to the main
     * looper, where the WebView must be used.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Changed only through setCurrentUrl so the bridge sees the same URL as the activity.
     */
    protected String currentUrl = null;
    /**
     * Last URL handed to the download listener; onPageFinished compares against it to skip title
     * and script work for that URL.
     */
    protected String downloadUrl = null;
    /**
     * Origin from the last geolocation prompt, replayed with geoCallback once the location
     * permission result arrives.
     */
    private String geoOrigin;
    /**
     * When true, onReceivedTitle and onPageFinished leave the title alone; onReceivedError sets it
     * so the network error text stays, and onPageStarted clears it.
     */
    private boolean titleFromPage = false;
    /**
     * Chooses the cache mode in setupWebView, so it must be read from the intent before
     * setupWebView runs, as onCreate does.
     */
    private boolean cacheEnabled = false;
    /**
     * Counts onPageStarted calls and drives when the close button appears.
     */
    private int pageCount = 0;
    /**
     * Created at the end of setupWebView and released in destroyWebView; every use checks for null
     * because setup can fail and leave it unset.
     */
    private WebJsBridge jsBridge = null;

    /**
     * Decides between handing a download to an external app and fetching it as an APK through
     * DownloadAppUtils.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(final String url, String userAgent, final String contentDisposition, String mimetype,
                                    final long contentLength) {
            try {
                // Recorded first so that the onPageFinished call which follows a download can
                // recognise the URL and skip title and injection.
                downloadUrl = url;
                if (webView != null) {
                    setCurrentUrl(webView.getUrl());
                }
                // A download counts as an APK when the MIME type is the package-archive type or
                // the content disposition ends with ".apk". For example, type
                // application/octet-stream with disposition attachment; filename=a.apk is fetched
                // as an APK, while the same name written in quotes ends with a quote and goes to
                // the external viewer.
                if (TextUtils.isEmpty(mimetype) || !"application/vnd.android.package-archive".equals(mimetype)) {
                    if (!(!TextUtils.isEmpty(contentDisposition) && contentDisposition.endsWith(".apk")))// 根据下载的文件后缀名，确定是否调用系统软件
                    {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Required because the activity is started from the application context
                        // rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                        return;
                    }
                }
                ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.begin_download_apk),
                        0);
                // The download setup runs on its own named thread, so DownloadAppUtils.startUpdate
                // is not called on the UI thread.
                ThreadPoolManager.getInstance().newThread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadAppInfo appInfo = new DownloadAppInfo();
                        appInfo.fileSize = contentLength;
                        appInfo.appName = GalleryActionUtils.getStringRes(R.string.apk);
                        // Defaults used when the disposition cannot be split: a 5242880-byte file
                        // is named "apk5242880" with the generic APK label.
                        appInfo.fileName = "apk" + contentLength;
                        if (!TextUtils.isEmpty(contentDisposition)) {
                            // Only a disposition with exactly one "=" is used. attachment;
                            // filename=a.apk splits into two parts and gives "a.apk" as both name
                            // and file name; a value with a second "=" gives three parts and keeps
                            // the defaults.
                            String[] array = contentDisposition.split("=");
                            if (array != null && array.length == 2) {
                                appInfo.appName = array[1];
                                appInfo.fileName = array[1];
                            }
                        }
                        // The same URL is used as source, page and download address.
                        appInfo.sourceUrl = url;
                        appInfo.url = url;
                        appInfo.downloadUrl = url;
                        DownloadAppUtils.startUpdate(appInfo);
                    }
                }, "secure_webview_download").start();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Read from the launching intent, where only startWithFlags sets it; the share handlers report
     * events only when it equals 0x0036.
     */
    private int fromSource = 0;
    /**
     * Callback from the last geolocation prompt, kept so the asynchronous permission result can
     * still answer the page.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    /**
     * At most one loading dialog is held; showLoadingDialog creates one only while this is null.
     */
    private Dialog loadingDialog = null;

    /**
     * Lets a subclass, through setCloseVisible, stop onPageStarted from revealing the close
     * button.
     */
    private boolean closeVisible = true;
    /**
     * True while a script injection and its sys:init call are in flight; a page finish that
     * arrives meanwhile waits on jsLock until it is cleared.
     */
    private AtomicBoolean jsSessionBusy = new AtomicBoolean(false);


    /**
     * The only launcher that passes fromSource; the others leave it at 0. setFlags replaces any
     * flags with CLEAR_TOP, so an existing instance above which others sit is brought forward.
     * NEW_TASK is added when the caller's context is not an activity.
     */
    public static void startWithFlags(Context context, int webviewType, String titleText, String url,
                                      boolean cacheEnable, boolean newTask, int fromsource) {
        Intent intent = new Intent(context, SecureWebViewActivity.class);
        intent.putExtra(EXTRA_WEBVIEW_TYPE, webviewType);
        intent.putExtra(EXTRA_TITLE_TEXT, titleText);
        intent.putExtra(EXTRA_WEBVIEW_URL, url);
        intent.putExtra(EXTRA_CACHE, cacheEnable);
        intent.putExtra(EXTRA_FROM_SOURCE, fromsource);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (newTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Launch failures are only printed, so the caller gets no signal that nothing opened.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches with caching off, the default orientation and fromSource 0.
     */
    public static void startBasic(Context context, int webviewType, String titleText, String url) {
        Intent intent = new Intent(context, SecureWebViewActivity.class);
        intent.putExtra(EXTRA_WEBVIEW_TYPE, webviewType);
        intent.putExtra(EXTRA_TITLE_TEXT, titleText);
        intent.putExtra(EXTRA_WEBVIEW_URL, url);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as startBasic, plus the cache flag that selects LOAD_CACHE_ELSE_NETWORK in
     * setupWebView.
     */
    public static void startWithCache(Context context, int webviewType, String titleText, String url, boolean mCache) {
        Intent intent = new Intent(context, SecureWebViewActivity.class);
        intent.putExtra(EXTRA_WEBVIEW_TYPE, webviewType);
        intent.putExtra(EXTRA_TITLE_TEXT, titleText);
        intent.putExtra(EXTRA_WEBVIEW_URL, url);
        intent.putExtra(EXTRA_CACHE, mCache);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The orientation string is matched case-insensitively against sensor, landscape and portrait
     * in onCreate; any other value leaves the orientation unchanged.
     */
    public static void startWithOrientation(Context context, int webviewType, String titleText, String url,
                                            String orientation) {
        Intent intent = new Intent(context, SecureWebViewActivity.class);
        intent.putExtra(EXTRA_WEBVIEW_TYPE, webviewType);
        intent.putExtra(EXTRA_TITLE_TEXT, titleText);
        intent.putExtra(EXTRA_WEBVIEW_URL, url);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the title through handler2 so the TextView is changed on the handler's thread; a null
     * title is dropped there.
     */
    @Override
    public void onTitleChanged(String title) {
        // 给handler发送消息
        Message message = Message.obtain();
        message.what = ActivityHandler.HANDLER_UPDATE_TITLE;
        message.obj = title;
        handler2.sendMessage(message);
    }

    /**
     * Stores the share fields that the more-button dialog reads later. INVISIBLE rather than GONE
     * keeps the button's space in the top bar.
     */
    @Override
    public void onRightTopButtonConfig(boolean btnVisible, String title, String imgUrl, String desc, String url) {
        shareTitle = title;
        shareUrl = url;
        shareDesc = desc;
        shareImage = imgUrl;
        moreButton.setVisibility(btnVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Boxes the progress into the message; ActivityHandler unboxes it and calls updateProgress.
     */
    public void onPageProgress(int progress) {
        Message message = Message.obtain();
        message.what = ActivityHandler.HANDLER_PAGE_PROGRESS;
        message.obj = progress;
        handler2.sendMessage(message);
    }

    /**
     * The reference is cleared only when the dialog was showing. A dialog that exists but is
     * hidden stays referenced, so showLoadingDialog will not create a second one.
     */
    protected void dismissLoadingDialog2() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * Must run after webView is found and cacheEnabled is read, and before the first loadUrl, so
     * the clients, the user agent and the bridge are in place for the first request. Any failure
     * is printed, which can leave jsBridge null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView() {
        try {
            WebSettings webSettings = webView.getSettings();

            // Stops scripts in file: pages from reading other files or other origins, on API 16
            // and above where these settings exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            // https页面只允许混入http的图片等被动内容，不允许混入脚本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            //设置下载
            webView.setDownloadListener(downloadListener);
            //监听事件
            webView.setWebViewClient(new SecureWebViewClient());
            webView.setWebChromeClient(new SecureWebChromeClient());
            //设置user-agent
            appendUserAgent(webSettings);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", 0).getPath());
            // cacheEnabled true gives LOAD_CACHE_ELSE_NETWORK, and app cache is enabled in the
            // app's cache directory; false gives LOAD_NO_CACHE with app cache off.
            webSettings.setCacheMode(cacheEnabled ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCacheEnabled(cacheEnabled);
            if (cacheEnabled) {
                String appCachePath = getBaseContext().getCacheDir().getAbsolutePath();
                webSettings.setAppCachePath(appCachePath);
            }
            // In onCreate, currentUrl is still null when this runs; the setCurrentUrl call that
            // follows passes the real URL to the bridge.
            jsBridge = new WebJsBridge(getApplicationContext(), this, webView, currentUrl, this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks back through the WebView history first, and tears down the screen only when there is
     * nothing left to go back to.
     */
    protected void goBackOrClose() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeActivity();
        }
    }

    /**
     * Only the camera requester's code leads here to the camera; other grant results are ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (permissionHelper != null && requestCode == permissionHelper.getRequestCode()) {
            openCamera();
        }
    }

    /**
     * Each capture gets a fresh path of the form upload_<millis>.jpg in the temp dir. The previous
     * capture file is deleted first, so only one temp photo exists at a time. The file Uri is
     * passed as EXTRA_OUTPUT, and the result returns under request code 101.
     */
    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (!TextUtils.isEmpty(cameraImagePath)) {
                new File(cameraImagePath).delete();
            }
            cameraImagePath =
                    StoragePaths.getTempDir() + "upload_" + System.currentTimeMillis() + ".jpg";
            File file = new File(cameraImagePath);
            file.delete();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 101);
        } catch (Throwable throwable) {
            // If the camera cannot be started, the page is answered with null so its chooser does
            // not stay pending.
            cancelFileCallbacks();
        }
    }

    /**
     * Detaches the view before destroying it and clears both clients, so no page callback reaches
     * the activity afterwards. It also releases the bridge and the JS lock, so a thread waiting in
     * onPageFinished wakes up. A second call skips the WebView part but runs H5Release and the
     * lock release again; this happens when the close button is followed by onDestroy.
     */
    private void destroyWebView() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(false);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        APMidasPayAPI.H5Release();
        if (jsBridge != null) {
            jsBridge.release();
            jsBridge = null;
        }
        // A woken injection thread then finds webView null, and injectScript returns false, so it
        // clears the flag again and exits.
        releaseJsLock();
    }

    /**
     * Acts only on API 17, and only when accessibility is enabled. It invokes
     * AccessibilityManager's private setState with 0 through reflection, and any reflection
     * failure is printed and ignored.
     */
    private void disableAccessibilityState() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                AccessibilityManager aml =
                        (AccessibilityManager) getApplicationContext().getSystemService(ACCESSIBILITY_SERVICE);
                if (!aml.isEnabled()) {
                    return;
                }
                Method asm = aml.getClass().getDeclaredMethod("setState", Integer.TYPE);
                asm.setAccessible(true);
                asm.invoke(aml, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tears down the WebView before finishing. The isFinishing check keeps a call made from
     * onDestroy, when the activity is already finishing, from calling finish again.
     */
    private void closeActivity() {
        destroyWebView();
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Clears the busy flag and wakes every waiter inside the monitor, so a waiter cannot miss the
     * change between checking the flag and waiting.
     */
    private void releaseJsLock() {
        synchronized (jsLock) {
            jsSessionBusy.set(false);
            jsLock.notifyAll();
        }
    }

    /**
     * Pins the font scale. Any scale other than 1, such as 1.3, is replaced by a default
     * configuration, so later calls see 1 and skip the update. setToDefaults also resets the other
     * configuration fields.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Handles only the camera requester's denials.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> mPermissions) {
        if (permissionHelper == null || requestCode != permissionHelper.getRequestCode())
            return;

        // Only the first denied permission decides whether the settings dialog appears, so the
        // list must hold at least one entry. The dialog shows when neither PermissionManager's
        // flag nor the rationale check is true. The page's pending chooser is answered with null
        // in every matching case.
        String permission = mPermissions.get(0);
        boolean noRationale = PermissionManager.isFlagEnabled(permission);
        boolean shouldRationale = PermissionManager.shouldShowRationale(this, permission);
        if (!noRationale && !shouldRationale) {
            PermissionDialogs.showGotoSettingsDialog(this,
                    GalleryActionUtils.getStringRes(R.string.camera_permission_not_granted),
                    GalleryActionUtils.fromHtmlRes(R.string.setting_camera_permission_explanation),
                    29);
        }
        cancelFileCallbacks();
    }

    /**
     * Answering with null lets the page's file input finish as cancelled. Each callback is cleared
     * right after, so a later result cannot be delivered to it a second time.
     */
    private void cancelFileCallbacks() {
        if (fileCallbackArray != null) {
            fileCallbackArray.onReceiveValue(null);
            fileCallbackArray = null;
        }
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    /**
     * Bridges page events to the activity: file choosing, geolocation prompts, JS alert and
     * confirm hooks, progress and titles.
     */
    private class SecureWebChromeClient extends WebChromeClient {

        private void openFileChooserIntent(String acceptType) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);

            if (TextUtils.isEmpty(acceptType)) {
                acceptType = "image/*";
                i.setType(acceptType);
            } else {
                i.setType(acceptType);
            }
            if (acceptType.contains("image")) {
                showChooseDialog();

            } else if (acceptType.contains("video")) {
                Intent mIntent = new Intent(SecureWebViewActivity.this, OuterSelectActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                startActivityForResult(Intent.createChooser(i, null), 100);
            }
        }

        /**
         * Item 0 opens the in-app gallery selector. Any other item asks for the camera permission
         * and opens the camera. Backing out of the dialog answers the page with null.
         */
        public void showChooseDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(SecureWebViewActivity.this);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelFileCallbacks();
                }
            });
            builder.setTitle(R.string.choose_open_options);
            builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (arg1 == 0) {  // 从相册选择图片上传
                        try {
                            Intent mIntent = new Intent(SecureWebViewActivity.this, OuterSelectActivity.class);
                            startActivityForResult(mIntent, 100);
                        } catch (Throwable throwable) {
                        }
                    } else {
                        if (permissionHelper == null) {
                            permissionHelper = new PermissionRequester(SecureWebViewActivity.this, 29);
                        }
                        // When checkAndRequest returns false, opening the camera is left to
                        // onPermissionsGranted, and a denial to onPermissionsDenied.
                        if (permissionHelper.checkAndRequest()) {
                            openCamera();
                        }
                    }
                }
            });
            builder.show();
        }

        /**
         * The origin and callback are stored so that onRequestPermissionsResult can answer after
         * an asynchronous permission request. When both coarse and fine location are already
         * granted, access is granted and retained without a dialog.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            geoOrigin = origin;
            geoCallback = callback;
            final GeolocationPermissions.Callback final_call = callback;
            if (PermissionManager.hasCommonPermissions(SecureWebViewActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    && PermissionManager.hasCommonPermissions(SecureWebViewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                callback.invoke(origin, true, true);
            } else {
                final String origin_fin = origin;
                DialogParams params = new DialogParams(SecureWebViewActivity.this);
                params.canceledOnTouchOutside = false;
                params.cancelable = false;
                params.showButtons = false;
                params.title = GalleryActionUtils.getStringRes(R.string.request_geolocation);
                params.message = "";

                // The positive button carries the refuse label and the negative one the allow
                // label, and the listeners follow the labels: the negative listener grants or
                // requests, and the positive one denies.
                params.positiveText = GalleryActionUtils.getStringRes(R.string.refuse);
                params.negativeText = GalleryActionUtils.getStringRes(R.string.allow);
                params.negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (PermissionManager.hasCommonPermissions(SecureWebViewActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                && PermissionManager.hasCommonPermissions(SecureWebViewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            final_call.invoke(origin_fin, true, true);
                        } else {
                            String[] mPermissionList = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                            // The answer comes back in onRequestPermissionsResult under
                            // REQUEST_CODE_LOCATION, which invokes the stored geoCallback.
                            PermissionManager.requestPermissions(SecureWebViewActivity.this, mPermissionList, REQUEST_CODE_LOCATION);
                        }
                    }
                };
                params.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final_call.invoke(origin_fin, false, false);
                    }
                };
                new ButtonDialog(SecureWebViewActivity.this, params).show();
                final_call.invoke(origin_fin, false, false);
            }
        }

        /**
         * APMidasPayAPI gets the first look at every alert. A return of 0 means it took the alert,
         * so the result is cancelled and no dialog appears; anything else falls back to the
         * default alert.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            int ret = APMidasPayAPI.h5PayHook(SecureWebViewActivity.this, view, url, message, result);
            if (ret == 0) {
                result.cancel();
                return true;
            } else {
                return super.onJsAlert(view, url, message, result);
            }
        }

        /**
         * confirm() doubles as the page-to-native channel; only messages starting with one of the
         * two prefixes are taken over, and all others get the normal confirm dialog.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (message == null) {
                return super.onJsConfirm(view, url, message, result);
            }
            do {
                // js调用java
                if (message.startsWith("#js_invoke#")) {
                    String sessionId = null;
                    int callbackId = 0;
                    String funcName = null;
                    String paramStr = null;

                    // Strips the 11-character "#js_invoke#" prefix. The rest must be a JSON object
                    // with sessionId, callbackId, funcName and paramStr. If parsing stops at a
                    // missing key, that field and the ones after it keep null or 0, and the bridge
                    // is still invoked with them.
                    String payload = message.substring(11);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(payload);
                        sessionId = jsonObject.getString("sessionId");
                        callbackId = jsonObject.getInt("callbackId");
                        funcName = jsonObject.getString("funcName");
                        paramStr = jsonObject.getString("paramStr");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jsBridge != null) {
                        jsBridge.invoke(sessionId, callbackId, funcName, paramStr);
                    }
                    // Confirming completes the page's confirm() call so its script continues, and
                    // returning true keeps WebView from showing a dialog.
                    if (result != null) {
                        result.confirm();
                    }
                    return true;
                }

                // js侦听事件
                if (message.startsWith("#js_on#")) {
                    String sessionId = null;
                    String eventName = null;

                    // Strips the 7-character "#js_on#" prefix. A parse failure is silent, and the
                    // bridge then gets null for whichever fields were not read.
                    String payload = message.substring(7);
                    try {
                        JSONObject jsonObject = new JSONObject(payload);
                        sessionId = jsonObject.getString("sessionId");
                        eventName = jsonObject.getString("eventName");
                    } catch (JSONException e) {
                    }

                    if (jsBridge != null) {
                        jsBridge.checkJsApiAccess(sessionId, eventName);
                    }
                    if (result != null) {
                        result.confirm();
                    }
                    return true;
                }
            } while (false);

            return super.onJsConfirm(view, url, message, result);
        }

        /**
         * Progress goes to the handler for the bar, and reaching 100 also closes any loading
         * dialog.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            onPageProgress(newProgress);
            if (newProgress == 100) {
                dismissLoadingDialog2();
            }
        }

        /**
         * Ignored while titleFromPage is set, for example after a load error. A null title shows
         * as empty text.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!titleFromPage) {
                if (title == null) {
                    title = "";
                }
                titleView.setText(title);
            }
        }

        /**
         * @param uploadFile
         * @param acceptType
         * @param capture    无用参数
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            // Stored before the picker opens so that onActivityResult or cancelFileCallbacks can
            // answer it; the capture argument plays no part.
            fileCallback = uploadFile;
            openFileChooserIntent(acceptType);
        }

        /**
         * Shorter openFileChooser overloads pass empty strings, so they end up in the image
         * dialog.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            openFileChooser(uploadFile, acceptType, "");
        }

        /**
         * With no accept type at all, the same path as an empty type is taken.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            openFileChooser(uploadFile, "", "");
        }

        /**
         * 5.0 以上
         *
         * @param webView       {@link WebView}
         * @param filePathCallback 用于接收所选文件
         * @param fileChooserParams {@link FileChooserParams}
         * @return
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            fileCallbackArray = filePathCallback;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            String acceptType = (acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : "");
            openFileChooserIntent(acceptType);
            return true;
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. The trailing
     * separator keeps a sibling such as /a/bc/x from matching the directory /a/b. Any IOException
     * goes to the caller's catch.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * True unless the name ends in one of the listed image suffixes, ignoring case. "photo.PNG"
     * counts as an image, while "img?id=3" does not and gets ".jpg" appended by the caller.
     */
    private static boolean isNotImageFile(String url) {
        return !(url.toLowerCase().endsWith(".jpg")) && !(url.toLowerCase().endsWith(".jpeg"))
                && !(url.toLowerCase().endsWith(".bmp")) && !(url.toLowerCase().endsWith(".gif"))
                && !(url.toLowerCase().endsWith(".png")) && !(url.toLowerCase().endsWith(".gif"));
    }

    /**
     * Holds the activity weakly so a queued message does not keep it reachable; messages that
     * arrive after it has been collected are dropped.
     */
    private static final class ActivityHandler extends Handler {
        /**
         * 更新标题
         */
        private static final int HANDLER_UPDATE_TITLE = 0x01;
        /**
         * 更新页面加载进度
         */
        private static final int HANDLER_PAGE_PROGRESS = 0x02;

        private WeakReference<SecureWebViewActivity> activityRef;

        ActivityHandler(SecureWebViewActivity activity) {
            activityRef = new WeakReference<SecureWebViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SecureWebViewActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Message codes other than the two constants are ignored.
            switch (msg.what) {
                case HANDLER_UPDATE_TITLE:
                    String title = (String) msg.obj;
                    if (title != null) {
                        activity.titleView.setText(title);
                    }
                    break;
                case HANDLER_PAGE_PROGRESS:
                    activity.updateProgress((Integer) msg.obj);
                    break;
            }
        }
    }

    /**
     * Tracks page starts and finishes for the title, close button and script injection, and sends
     * non-web URL schemes to other apps.
     */
    public class SecureWebViewClient extends WebViewClient {
        /**
         * Set in onPageStarted and cleared at the end of onPageFinished, so each started page
         * injects the script once, and a repeated finish without a new start injects nothing.
         */
        boolean pageLoadPending = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            // The payment bridge is set up again on every finished page, with its logging turned
            // off.
            APMidasPayAPI.h5PayInit(SecureWebViewActivity.this, view);
            APMidasPayAPI.setLogEnable(false);
            try {
                super.onPageFinished(view, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissLoadingDialog2();
            // The finish that follows a download of the same URL skips the title update and the
            // script injection.
            if (downloadUrl != null && downloadUrl.equals(url)) {
                return;
            }
            if (view != null && !titleFromPage) {
                String title = view.getTitle();
                if (title == null) {
                    title = "";
                }
                titleView.setText(title);
            }

            // Injection runs on a new thread because it may block on jsLock. If an earlier page's
            // session is still in flight, the thread waits until sys:init for that page calls
            // releaseJsLock. It then marks the session busy. If injectScript returns false,
            // nothing will release the flag later, so it is cleared right here.
            if (pageLoadPending) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (jsLock) {
                            while (jsSessionBusy.get()) {
                                try {
                                    // An interrupted wait is only printed, and the loop checks the
                                    // flag again.
                                    jsLock.wait();
                                } catch (InterruptedException ie) {
                                    ie.printStackTrace();
                                }
                            }
                            jsSessionBusy.set(true);
                            if (!injectScript()) {
                                jsSessionBusy.set(false);
                                jsLock.notifyAll();
                            }
                        }
                    }
                };

                ThreadPoolManager.getInstance().newThread(runnable, "secure_webview").start();
            }
            pageLoadPending = false;
        }

        /**
         * Returns false without querying packages until DeviceInfo2.hasAgreed is true, and also
         * when the query gives null. Otherwise the result is true when at least one activity can
         * handle a mailto link.
         */
        private boolean isEmailAppAvailable() {
            boolean emailAppAvailable = true;
            PackageManager packageManager = getApplicationContext().getPackageManager();
            if (!DeviceInfo2.hasAgreed()) {
                return false;
            }
            Intent emailIntent = new Intent(Intent.ACTION_VIEW);
            // A sample mailto URI is used only to find handlers; its subject and body are never
            // sent.
            emailIntent.setData(Uri.parse("mailto:?subject=suject&body=body"));
            List<ResolveInfo> resolvedInfoList = PackageQuery.queryActivities(getApplicationContext(),
                    emailIntent, PackageManager.GET_META_DATA);
            if (resolvedInfoList == null) {
                return false;
            }
            emailAppAvailable = resolvedInfoList.size() > 0;
            return emailAppAvailable;
        }

        /**
         * Resets titleFromPage so the new page's title can show, and arms pageLoadPending for the
         * matching finish. The close button appears from the third start on: the first start sees
         * 0, the second sees 1, and only the third sees 2, which is greater than 1.
         */
        @Override
        public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
            super.onPageStarted(webview, s, bitmap);
            setCurrentUrl(s);
            titleFromPage = false;
            if (pageCount > 1 && closeButton != null && closeVisible) {
                closeButton.setVisibility(View.VISIBLE);
            }
            pageCount++;
            pageLoadPending = true;
        }

        /**
         * Sets titleFromPage so title callbacks for the failed page do not replace the error text
         * before the next page starts.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            titleFromPage = true;
            titleView.setText(R.string.net_error);
        }

        /**
         * http and https URLs take the default path and load in the WebView. Every other scheme is
         * handed to another app and true is returned, so the WebView itself never tries to load
         * it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (URLUtil.isNetworkUrl(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                try {
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // has to place the call.
                        view.getContext().startActivity(intent);
                    } else if (url.startsWith("sms:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } else if (url.startsWith("mailto:")) {
                        if (isEmailAppAvailable()) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.webview_no_email_app), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
    }

    /**
     * Reads the asset named "j", decrypts it with TeaCrypto, decodes it as UTF-8 and posts its
     * evaluation to the main looper. Returning true means the busy flag must stay set until
     * initJsSession's callback releases it. False is returned for a null webView, empty or failed
     * reads and decryption, or any throwable, and the caller then clears the flag.
     */
    private boolean injectScript() {
        if (webView == null) {
            return false;
        }

        try {
            byte[] data = FileUtils.readAssetBytes("j", 1024);
            if (data != null && data.length > 0) {
                byte[] data1 = TeaCrypto.decryptBytes(data);
                if (data1 != null && data1.length > 0) {
                    final String script = new String(data1, "utf-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            evaluateJs("javascript:" + script, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String ret) {
                                    initJsSession();
                                }
                            });
                        }
                    });
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On API 18 and below, the expression is loaded as a javascript: URL, which gives no result,
     * so the callback fires at once with null. Newer versions use evaluateJavascript. A null
     * webView also answers with null, so the lock chain that ends in releaseJsLock still
     * completes.
     */
    @TargetApi(19)
    private void evaluateJs(String exp, ValueCallback<String> resultCallback) {
        int sdkVer = Build.VERSION.SDK_INT;
        if (webView != null) {
            if (sdkVer <= 18) {
                webView.loadUrl(exp);
                if (resultCallback != null) {
                    resultCallback.onReceiveValue(null);
                }
            } else {
                webView.evaluateJavascript(exp, resultCallback);
            }
        } else if (resultCallback != null) {
            resultCallback.onReceiveValue(null);
        }
    }

    /**
     * Starts a page-side session named WebSession_ plus the current millis. The JSON is placed
     * inside single quotes in the call, and the two values set here contain none, so the literal
     * stays intact. The evaluation callback is where the busy flag finally clears.
     */
    private void initJsSession() {
        JSONObject jsArgs = new JSONObject();
        try {
            jsArgs.put("logType", "console");
            jsArgs.put("sessionId", "WebSession_" + System.currentTimeMillis());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        evaluateJs(String.format("javascript:handleMessageFromTcs('sys:init', '%s')", jsArgs.toString()), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                releaseJsLock();
            }
        });
    }

    /**
     * Runs the parent's onCreate directly, without this class's layout, view lookup or WebView
     * setup.
     */
    protected void callSuperOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Affects only later onPageStarted calls; a close button that is already visible stays
     * visible.
     */
    protected void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
    }

    /**
     * Keeps the bridge's URL in step with the activity's, once the bridge exists.
     */
    protected void setCurrentUrl(String url) {
        currentUrl = url;
        if (jsBridge != null) {
            jsBridge.setUrl(url);
        }
    }

    /**
     * Does nothing while the activity is finishing or a dialog is already held. The outside-touch
     * call made on the dialog after creation decides that touching outside does not cancel it.
     */
    protected void showLoadingDialog(String title) {
        if (!isFinishing()) {
            try {
                if (loadingDialog == null) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SecureWebViewActivity.class);
                    builder.setMessage(title);
                    builder.setCanceledOnTouchOutside(true);
                    loadingDialog = builder.createDialog(3);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.show();
                }
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
        }
    }

    /**
     * Calls getResources first so the font scale is back to 1 before the parent applies the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The steps run in a fixed order: layout, view lookup, extras, WebView setup, title, URL,
     * first load, then the long-press handler. setupWebView has to precede the load so the clients
     * and bridge see the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int sdkVersion = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_webview);
        } catch (Exception e) {
            e.printStackTrace();
            // A layout that fails to inflate ends the screen with a tip before any view is used.
            ToastUtils.showBottomTip("无法打开网页", ToastUtils.TipType.TYPE_ORANGE);
            finish();
            return;
        }

        disableAccessibilityState();
        webView = (WebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.WHITE);
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes any JavaScript interface registered under that name before a page can reach
            // it.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        topBar = findViewById(R.id.topbar_layout);

        backButton = (ImageView) findViewById(R.id.main_title_back_btn);
        closeButton = (ImageView) findViewById(R.id.main_title_close_btn);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.main_title_tv);

        moreButton = findViewById(R.id.main_title_more_btn);
        moreButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.result_progress);
        progressBar.setVisibility(View.GONE);
        // Without an intent there is no URL to show, so the screen closes before setupWebView
        // runs.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        String url = "";
        String title = "";
        String orientation = "";
        // A failure while reading extras is swallowed, and the values read so far are kept, with
        // empty strings or defaults for the rest.
        try {
            webViewType = intent.getIntExtra(EXTRA_WEBVIEW_TYPE, 1);
            url = intent.getStringExtra(EXTRA_WEBVIEW_URL);
            title = intent.getStringExtra(EXTRA_TITLE_TEXT);
            orientation = intent.getStringExtra(EXTRA_ORIENTATION);
            cacheEnabled = intent.getBooleanExtra(EXTRA_CACHE, false);
            fromSource = intent.getIntExtra(EXTRA_FROM_SOURCE, 0x0);
            if (!TextUtils.isEmpty(orientation)) {
                if ("sensor".equalsIgnoreCase(orientation)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else if ("landscape".equalsIgnoreCase(orientation)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if ("portrait".equalsIgnoreCase(orientation)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } catch (Throwable throwable) {
        }

        // Setup happens before setCurrentUrl, so the bridge is built with a null URL and then told
        // the real one.
        setupWebView();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        setCurrentUrl(url);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Turns off remote debugging of WebView contents, a process-wide setting, on API 19
            // and above.
            WebView.setWebContentsDebuggingEnabled(false);
        }
        // With no URL in the intent, the WebView stays blank.
        if (!TextUtils.isEmpty(currentUrl)) {
            webView.loadUrl(currentUrl);
        }
        // Every path returns true, so a long press never reaches the default handling. Only image
        // and image-link hits get the save prompt.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult == null) {
                    return true;
                }
                if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return true;
                }
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(SecureWebViewActivity.this, SecureWebViewActivity.this.getClass());
                builder.setMessage("是否保存图片到相册？");
                builder.setTitleRes(R.string.str_warmtip_title);
                builder.setCanceledOnTouchOutside(true);
                builder.setIconRes(android.R.drawable.ic_dialog_alert);//设置提示图标
                // The negative button carries the yes label and runs the save; the positive
                // button, labelled cancel, only closes the dialog.
                builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            String imgUrl = hitTestResult.getExtra();
                            if (TextUtils.isEmpty(imgUrl)) {
                                ToastUtils.showBottomTipByRes(R.string.save_fail, ToastUtils.TipType.TYPE_ORANGE);
                                return;
                            }
                            // Matches inline data URIs: group 1 is the format and group 2 the
                            // base64 body. "data:image/png;base64,AAAA" gives "png" and is written
                            // as <millis>.png in the StoragePaths video directory.
                            Pattern bast64 = Pattern.compile("data:image/(.*);base64,(.*)");
                            Matcher matcher = bast64.matcher(imgUrl);
                            if (matcher.find()) {
                                String imgFormat = matcher.group(1);

                                String data = matcher.group(2);
                                String savePath = FileUtils.getUniqueFilePath(StoragePaths.getVideoDir() + File.separator + System.currentTimeMillis() + "." + imgFormat);
                                // The format comes from the page and becomes part of the path. A
                                // format holding segments such as "/../" can resolve outside the
                                // directory, and such paths get the save-failed tip instead of
                                // being written.
                                if (!isInsideDir(new File(StoragePaths.getVideoDir()), new File(savePath))) {
                                    ToastUtils.showBottomTipByRes(R.string.save_fail, ToastUtils.TipType.TYPE_ORANGE);
                                    return;
                                }
                                byte[] bytes = Base64Util.decode(data);

                                boolean success = FileUtils.writeBytesToFile(new File(savePath), bytes, false);
                                ToastUtils.showBottomTipByRes(success ? (R.string.save_ok) : (R.string.save_fail), success ? ToastUtils.TipType.TYPE_GREEN : ToastUtils.TipType.TYPE_ORANGE);
                                // A written file is passed to the media scanner so it shows up in
                                // the gallery.
                                if (success) {
                                    FileUtils.scanMediaFile(SecureWebViewActivity.this, savePath);
                                }
                            } else {
                                // A remote image is named after the last "/" segment of its URL. A
                                // name that already exists in the camera directory gets the
                                // current millis as a prefix, and a name without an image suffix
                                // gets ".jpg" appended, so "b.png?x=1" becomes "b.png?x=1.jpg".
                                String[] strings = imgUrl.split("/");
                                String imgName = strings[strings.length - 1];
                                if (new File(new File(MediaDirectories.getCameraDir()).getPath(), imgName).exists())
                                    imgName = System.currentTimeMillis() + imgName;
                                if (isNotImageFile(imgName.toLowerCase()))
                                    imgName = imgName + ".jpg";
                                // The download is queued on HttpClient, and FileDownloadCallback
                                // writes it into the camera directory. The success tip shows the
                                // saved path, and the file is then media-scanned.
                                HttpRequestBuilder newBuilder = HttpClient.newBuilder();
                                newBuilder.url(imgUrl);
                                ((CallableRequest) newBuilder).build().enqueue(new FileDownloadCallback(MediaDirectories.getCameraDir(), imgName) {
                                    @Override
                                    public void onError(Call call, Exception e, int id, int position) {
                                        ToastUtils.showBottomTipByRes(R.string.save_fail, ToastUtils.TipType.TYPE_ORANGE);
                                    }

                                    @Override
                                    public void onResponse(Response response, int id) {
                                        ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.save_ok) + getFilePath(), ToastUtils.TipType.TYPE_GREEN);
                                        FileUtils.scanMediaFile(SecureWebViewActivity.this, getFilePath());
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showBottomTipByRes(R.string.save_fail, ToastUtils.TipType.TYPE_ORANGE);
                        }
                    }
                });

                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                Dialog dilaog = builder.createDialog(2);
                try {
                    dilaog.show();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Tears down the WebView before the parent's onDestroy. It then force-dismisses this screen's
     * dialogs and deletes the last camera temp file, so a file Uri already handed to the page no
     * longer points at a file.
     */
    @Override
    protected void onDestroy() {
        closeActivity();

        super.onDestroy();
        /** 强制关闭所有dialog */
        DialogManager.dismissDialog(SecureWebViewActivity.class);
        if (!TextUtils.isEmpty(cameraImagePath)) {
            new File(cameraImagePath).delete();
        }
    }

    /**
     * With history, Back moves one page back inside the WebView. Without it, the key goes to the
     * default handling, and the WebView is torn down later in onDestroy.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                goBackOrClose();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Camera results are forwarded to the requester, which calls onPermissionsGranted or
     * onPermissionsDenied. For location, one refusal denies both: [GRANTED, DENIED] answers the
     * page with false and skips the reload. A grant reloads the page so it can ask for the
     * location again. An empty result array leaves geoCallback unanswered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionHelper != null && permissionHelper.getRequestCode() == requestCode) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (requestCode == REQUEST_CODE_LOCATION && grantResults.length > 0) {
            boolean denied = false;
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied = true;
                }
            }

            if (geoCallback != null) {
                geoCallback.invoke(geoOrigin, !denied, !denied);
            }
            if (webView != null && !denied) {
                webView.reload();
            }
        }
    }

    /**
     * A loading dialog does not survive the screen leaving the foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissLoadingDialog2();
    }

    /**
     * Colours come from the page through the bridge; a failure, such as views that were never
     * found, is ignored.
     */
    @Override
    public void onTitleBarColorChanged(int color, int titleColor) {
        try {
            topBar.setBackgroundColor(color);
            titleView.setTextColor(titleColor);
        } catch (Exception e) {
        }
    }

    /**
     * Code 100 carries results from the gallery selector and the system chooser, and 101 carries
     * results from the camera. When no callback is pending, a 100 result is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100: {
                if (fileCallback == null && fileCallbackArray == null) {
                    return;
                }
                // A cancelled pick or one without data reaches the page as null.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                // The single-Uri callback is answered first; the array callback goes through
                // handleFileChooserResult, which also reads multi-selection clip data.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(result);
                    fileCallback = null;
                } else if (fileCallbackArray != null) {
                    handleFileChooserResult(resultCode, data);
                }
                break;
            }
            // The returned Uri is used when the camera sends one back. Otherwise the temp file
            // from openCamera is used, if it exists.
            case 101: {
                Uri result = null;
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                if (data != null && data.getData() != null) {
                    result = data.getData();
                }
                if (result == null && !TextUtils.isEmpty(cameraImagePath)) {
                    if (new File(cameraImagePath).exists()) {
                        result = Uri.fromFile(new File(cameraImagePath));
                    }
                }
                // Rewrites the photo in place, upright and scaled to the screen, so the page gets
                // correctly oriented pixels. EXIF ROTATE_90 gives a rotation of 90 degrees, and no
                // orientation tag leaves it at 0. Any failure, including a null path, leaves the
                // file as it was.
                try {
                    ExifInterface exifInterface = new ExifInterface(cameraImagePath);
                    int degree = 0;
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    // 按拍摄方向旋转照片
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        degree = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        degree = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        degree = 270;
                    }
                    Bitmap bitmap = ImageUtils.decodeFileScaledToFit(cameraImagePath, degree, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), true);
                    if (null != bitmap && !bitmap.isRecycled()) {
                        ImageUtils.saveJpegWithQuality(bitmap, cameraImagePath, 100);
                    }
                } catch (Throwable throwable) {
                }

                // Here the array callback takes precedence, the reverse of the order used for code
                // 100; whichever is answered is then cleared.
                if (fileCallbackArray != null) {
                    fileCallbackArray.onReceiveValue(result != null ? new Uri[]{result} : null);
                    fileCallbackArray = null;
                } else if (fileCallback != null) {
                    fileCallback.onReceiveValue(result);
                    fileCallback = null;
                }
            }
        }
    }

    /**
     * The caller must make sure fileCallbackArray is set. Clip data items fill the array, but a
     * non-null data string then replaces it with a single entry, so when both are present the page
     * gets one Uri. A cancelled result or missing data gives null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int resultCode, Intent intent) {
        Uri[] results = null;
        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        fileCallbackArray.onReceiveValue(results);
        fileCallbackArray = null;
    }

    /**
     * Back steps through history or closes, close always tears down, and more opens the share
     * sheet built from the fields set by onRightTopButtonConfig.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn:
                goBackOrClose();
                break;
            case R.id.main_title_close_btn:
                closeActivity();
                break;
            case R.id.main_title_more_btn:
                // The share sheet slides up from the bottom at full width and closes on an outside
                // tap.
                final DrawShareDialog mDialog = new DrawShareDialog(this);
                Window dialogWindow = mDialog.getWindow();
                dialogWindow.setWindowAnimations(R.style.dialog_animation_from_bottom);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.draw_share_wxsession:
                                // WechatManager sharing runs on a pooled thread, and the dialog
                                // closes without waiting for it. A report item is added only when
                                // sharing returns true and fromSource is 0x0036.
                                ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean ret = WechatManager.getInstance().shareWebpageImageUrl(shareUrl, false, shareDesc, shareTitle,
                                                shareImage);
                                        if (ret && fromSource == 0x0036) {
                                            // 吊起微信
                                            ReportFacade.addItem(81722);
                                        }
                                    }
                                });
                                mDialog.dismiss();
                                break;
                            case R.id.draw_share_wxtimeline:
                                ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean ret = WechatManager.getInstance().shareWebpageImageUrl(shareUrl, true, shareDesc, shareTitle,
                                                shareImage);

                                        if (ret && fromSource == 0x0036) {
                                            // 吊起朋友圈
                                            ReportFacade.addItem(81723);
                                        }
                                    }
                                });
                                mDialog.dismiss();
                                break;
                            case R.id.draw_share_qqsession:
                                // ShareHelper.shareToQq runs on the click thread, and its result
                                // controls the report in the same way as the other share options.
                                boolean ret = ShareHelper.shareToQq(SecureWebViewActivity.this, shareUrl, shareDesc, shareTitle,
                                        shareImage);
                                if (ret) {
                                    if (fromSource == 0x0036) {
                                        // 吊起QQ
                                        ReportFacade.addItem(81724);
                                    }
                                }
                                mDialog.dismiss();
                                break;
                            case R.id.iv_close_dialog:
                                mDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                mDialog.setQQVisibility(true);
                mDialog.showHasSavedViewGroup(false);
                mDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 更新加载进度
     */
    private void updateProgress(int progress) {
        // Skipped while finishing or when the bar is absent. The bar only moves forward: at 60, a
        // value of 40 leaves it at 60. A value at or above the bar's max hides it, and any lower
        // value makes it visible.
        if (isFinishing() || progressBar == null) {
            return;
        }
        if (progress > progressBar.getProgress()) {
            progressBar.setProgress(progress);
        }
        if (progress >= progressBar.getMax()) {
            progressBar.setVisibility(View.GONE);
        } else if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends "/Android/GalleryManager/" plus the app's version code to WebView's default agent.
     * It runs inside setupWebView, before the first load, so every request carries it. A failure
     * leaves the default agent in place.
     */
    private void appendUserAgent(WebSettings settings) {
        try {
            String userAgent = settings.getUserAgentString();
            userAgent += "/Android/GalleryManager/" + AppVersionUtil.getVersionCode(this);
            settings.setUserAgentString(userAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; these three events cause no action on this screen.
     */
    @Override
    public void onPayServiceSuccess(String saveKey, String value) {

    }

    @Override
    public void onCouponClicked(String url) {

    }

    @Override
    public void onSelectPayService(String title, String url) {

    }
}
