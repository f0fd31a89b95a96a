/*
 * Hosts a WebView that loads a URL and optional title passed in intent extras, shows the page
 * title and load progress in a top bar, and sends non-http links to dial, SMS, mail or view
 * intents. After each page load a background thread takes a shared lock flag, reads and decrypts
 * an asset script, and the main thread evaluates it and then sends a sys:init message; the flag is
 * cleared by that message's callback or by destroyWebView. Page JavaScript calls native code
 * through confirm() messages carrying a marked JSON payload, which are passed to a JsBridge. File
 * inputs are served by an in-app picker, a camera capture or a system chooser, and the result goes
 * back to whichever file callback the WebView supplied.
 */
package com.tencent.gallerymanager.ui.main.auth;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.permission.PermissionDialogs;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.permission.PermissionRequester;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.OuterSelectActivity;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.PackageQuery;
import com.tencent.gallerymanager.util.AppVersionUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the top-bar buttons and as the callback for the camera
 * permission request that the file chooser dialog makes.
 */
public class GMAuthWebviewActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, PermissionRequester.PermissionCallback {
    /**
     * Intent extra keys written by openWebViewWithImage and read back in onCreate.
     */
    private static final String EXTRA_WEBVIEW_URL = "extra_webview_url";
    private static final String EXTRA_WEBVIEW_TITLE_TEXT = "extra_webview_title_text";
    private static final String EXTRA_WEBVIEW_LOCAL_IMAGEINFO = "extra_webview_local_imageinfo";

    private static final String TAG = GMAuthWebviewActivity.class.getSimpleName();

    // WebView
    protected WebView webView;

    // ProgressBar
    protected ProgressBar progressBar;

    // TopBar
    protected View topBarLayout;
    protected ImageView backButton;
    protected ImageView closeButton;

    protected TextView titleView;

    // more button
    protected View moreButton;

    // attributes
    private String titleText;
    private String url;

    /**
     * Delivers progress and title updates on the main thread. MessageHandler holds the activity
     * only weakly, so queued messages do not keep a finished activity alive.
     */
    private final Handler uiHandler = new MessageHandler(this);

    /**
     * Monitor that guards the loading flag. Injection threads wait on it while loading is true,
     * and releaseJsLock notifies them.
     */
    private final Object lock = new Object();
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    // net error Page
    private boolean pageError = false;

    private JsBridge jsBridge = null;

    /**
     * Pending answer to a page's file input. The older single-URI form is used on one path and the
     * array form on the other. Each is nulled right after it receives a value, so the WebView gets
     * exactly one answer per request.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackLollipop;
    /**
     * Target file of the latest camera capture. openCamera deletes the previous file before
     * choosing a new timestamped path.
     */
    private String cameraImagePath;
    private PermissionRequester permissionHelper;

    /**
     * True while one inject-and-init sequence is running, so page loads that overlap cannot run
     * two sequences at once.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * dismissDialog closes this dialog when it is showing and then clears the field.
     */
    private Dialog dialog = null;

    /**
     * Message 1 sets the title from a String obj and ignores null. Message 2 passes an Integer obj
     * to updateProgress. Other codes are ignored, and all messages are dropped once the activity
     * has been collected.
     */
    private static final class MessageHandler extends Handler {
        private WeakReference<GMAuthWebviewActivity> activityRef;

        MessageHandler(GMAuthWebviewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            GMAuthWebviewActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            switch (msg.what) {
                case 1:
                    String title = (String) msg.obj;
                    if (null != title) {
                        activity.titleView.setText(title);
                    }
                    break;
                case 2:
                    int progress = (Integer) msg.obj;
                    activity.updateProgress(progress);
                    break;
                default:
                    break;
            }
        }
    }

    public class CustomWebViewClient extends WebViewClient {
        /**
         * Set on every page start and consumed on the next finish, so each start leads to at most
         * one injection even if finish is reported more than once.
         */
        boolean shouldInjectScript = false;

        /**
         * this method is running is main thread,
         *
         * @see Android WebViewClient -- onPageFinished()
         * @see Android WebViewClient #onPageStarted
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Any exception thrown by the base implementation is logged so the dialog and title
            // handling below still run.
            try {
                super.onPageFinished(view, url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dismissDialog();

            if (null != view) {
                // 当网络链接出现异常的时候，也会触发该方法，我们需要判断这种情况，否则会获取不到预期的title
                if (!pageError) {
                    String t = view.getTitle();
                    if (null == t) {
                        t = "";
                    }
                    // A title given in the intent takes precedence. The page's own title is shown
                    // only when none was supplied.
                    if (TextUtils.isEmpty(titleText)) {
                        titleView.setText(t);
                    }
                }
            }

            // The worker waits while another sequence holds the flag, then claims it. If
            // injectScript returns false (no WebView, empty asset, failed decrypt or an
            // exception), it releases the flag and wakes the other waiters at once. Otherwise the
            // flag stays set until sendSysInit's callback or destroyWebView clears it.
            if (shouldInjectScript) {
                ThreadPoolManager.getInstance().newThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            while (loading.get()) {
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            loading.set(true);
                            if (!injectScript()) {
                                loading.set(false);
                                lock.notifyAll();
                            }
                        }
                    }
                }, "GMAuthWebview").start();
            }
            // Cleared here so a repeated finish without a new start does not inject again.
            shouldInjectScript = false;
        }

        /**
         * this method is running is main thread,
         *
         * @see Android WebViewClient -- onPageStarted()
         * @see Android WebViewClient #onPageFinished
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Keeps the bridge's current URL in step with each navigation.
            setUrl(url);
            pageError = false;

            shouldInjectScript = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            pageError = true;
            if (TextUtils.isEmpty(titleText)) {
                titleView.setText(R.string.net_error);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https URLs get the WebView's default handling and load in place.
            if (URLUtil.isNetworkUrl(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Other schemes are handed to other apps: tel opens the dialer, sms opens a view
            // intent, mailto sends when a mail app exists and shows a toast otherwise, and
            // anything else gets a generic view intent. Failures, such as no matching activity,
            // are logged. Returning true stops the WebView from loading these URLs itself.
            try {
                if (url.startsWith(WebView.SCHEME_TEL)) {
                    /**
                     * 例如  “tel:12345678”
                     * SCHEME_TEL: protocol for telephone numbers. Used as a prefix to URI.
                     */
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    view.getContext().startActivity(intent);
                } else if (url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                } else if (url.startsWith(WebView.SCHEME_MAILTO)) {
                    /**
                     * 例如 “mailto:xxx@qq.com”
                     * SCHEME_MAILTO: protocol for electronic mail. Used as a prefix to URI.
                     */
                    if (hasMailApp()) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        GMAuthWebviewActivity.this.startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.webview_no_email_app), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    view.getContext().startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Returns true only when the user has agreed and at least one activity answers a mailto
         * view intent. A null query result counts as no mail app.
         */
        private boolean hasMailApp() {
            // 判断手机中的可用的邮箱应用
            getApplicationContext().getPackageManager();

            // 手机没同意协议，返回false
            if (!DeviceInfo2.hasAgreed()) {
                return false;
            }

            Intent it = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("mailto:?subject=suject&body=body");
            it.setData(uri);

            List<ResolveInfo> resolveInfoList2 = PackageQuery.queryActivities(GMAuthWebviewActivity.this, it, PackageManager.GET_META_DATA);
            if (null == resolveInfoList2) {
                return false;
            } else if (resolveInfoList2.size() > 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Any Throwable raised while dismissing is logged and swallowed. The field is cleared only
     * after a showing dialog has been dismissed.
     */
    protected void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Progress reaches the bar through uiHandler. At 100 the dialog is also dismissed
            // here, as in onPageFinished, whichever of the two runs first.
            postProgress(newProgress);

            if (newProgress == 100) {
                dismissDialog();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (!pageError && TextUtils.isEmpty(titleText)) {
                String tmpTitle = title == null ? "" : title;
                titleView.setText(tmpTitle);
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (null == message) {
                return super.onJsConfirm(view, url, message, result);
            }

            String identifier = "#js_invoke#";
            String promptString = null;
            String sessionId = null;
            String paramStr = null;
            String funcName = null;
            int callbackId = 0;
            JSONObject json = null;

            if (message.startsWith(identifier)) {
                promptString = message.substring(identifier.length());
                // If parsing fails, the fields read before the failure keep their values, the rest
                // stay null or 0, and the dispatch below still runs with them.
                try {
                    json = new JSONObject(promptString);
                    sessionId = json.getString("sessionId");
                    callbackId = json.getInt("callbackId");
                    funcName = json.getString("funcName");
                    paramStr = json.getString("paramStr");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (null != jsBridge) {
                    jsBridge.dispatchInvoke(sessionId, callbackId, funcName, paramStr);
                }
            } else if (message.startsWith("#js_on#")) {
                promptString = message.substring("#js_on#".length());
                try {
                    json = new JSONObject(promptString);
                    sessionId = json.getString("sessionId");
                    paramStr = json.getString("eventName");
                } catch (JSONException e) {
                }
                if (null != jsBridge) {
                    jsBridge.onPageFinished(sessionId, paramStr);
                }
            } else {
                return super.onJsConfirm(view, url, message, result);
            }

            // Confirming makes the page's confirm() call return true. Returning true means no
            // dialog is shown for bridge messages.
            if (null != result) {
                result.confirm();
            }
            return true;
        }

        // override this method to show file chooser
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            openFileChooser(uploadFile, "", "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            openFileChooser(uploadFile, acceptType, "");
        }

        /**
         * The capture hint is ignored. The chooser picks its source from the accept type alone.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            fileCallback = uploadFile;
            launchChooser(acceptType);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {
            // Only the first accept type is used. For example, ["video/mp4", "image/png"] routes
            // to the video branch of launchChooser.
            fileCallbackLollipop = uploadFile;

            String acceptType = "";
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            if (null != acceptTypes && acceptTypes.length > 0) {
                acceptType = acceptTypes[0];
            }

            launchChooser(acceptType);
            return true;
        }

        private void launchChooser(String acceptType) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);

            if (TextUtils.isEmpty(acceptType)) {
                acceptType = "image/*";
                i.setType("image/*");
            } else {
                i.setType(acceptType);
            }

            if (acceptType.contains("image")) {
                showChooserDialog();
            } else if (acceptType.contains("video")) {
                Intent intent = new Intent(GMAuthWebviewActivity.this, OuterSelectActivity.class);
                startActivityForResult(intent, 100);
            } else {
                startActivityForResult(Intent.createChooser(i, null), 100);
            }
        }

        /**
         * Item 0 opens OuterSelectActivity with request code 100. Any other item asks for
         * permission and opens the camera at once if permission is already held; otherwise
         * onPermissionsGranted opens it later. Cancelling the dialog answers the pending file
         * request with null.
         */
        public void showChooserDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(GMAuthWebviewActivity.this);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelFileCallbacks();
                }
            });
            builder.setTitle(R.string.choose_open_options);
            builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                        try {
                            Intent intent = new Intent(GMAuthWebviewActivity.this, OuterSelectActivity.class);
                            startActivityForResult(intent, 100);
                        } catch (Throwable t) {
                        }
                    } else {
                        // Created once and then reused. Its request code is how the permission
                        // callbacks below tell its results from others.
                        if (null == permissionHelper) {
                            permissionHelper = new PermissionRequester(GMAuthWebviewActivity.this, 29);
                        }

                        if (permissionHelper.checkAndRequest()) {
                            openCamera();
                        }
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * The view is detached from its parent and its clients are cleared before it is destroyed, so
     * no page callbacks reach the activity afterwards. The bridge is destroyed too. Releasing the
     * lock wakes any waiting injection thread, which then finds webView null and clears the flag
     * again. Because of the null checks, a second call only releases the lock.
     */
    private void destroyWebView() {
        if (null != webView) {
            ViewGroup parent = (ViewGroup) (webView.getParent());
            if (null != parent) parent.removeView(webView);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(false);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        if (null != jsBridge) {
            jsBridge.destroy();
            jsBridge = null;
        }

        releaseJsLock();
    }

    @Override
    protected void onDestroy() {
        // closeActivity may already have run from a button or the back key. It is safe to repeat,
        // and finish is skipped once the activity is finishing.
        closeActivity();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. It walks WebView history first and closes the activity
        // only when there is no history left.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                goBackOrClose();
                return true;
            }
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void goBackOrClose() {
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeActivity();
        }
    }

    // On API 17 only: if accessibility is enabled, resets the manager's state to 0 via reflection
    private void fixAccessibilityState() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                AccessibilityManager accessibilityManager = (AccessibilityManager) getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (!accessibilityManager.isEnabled()) {
                    return;
                }

                Method setStateMethod = accessibilityManager.getClass().getDeclaredMethod("setState", int.class);
                setStateMethod.setAccessible(true);
                setStateMethod.invoke(accessibilityManager, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tears down the WebView before finishing. Both onClick and onDestroy reach this method.
     */
    private void closeActivity() {
        destroyWebView();

        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results whose request code matches the helper's are forwarded. Other requests keep
        // the base handling alone.
        if (null != permissionHelper && permissionHelper.getRequestCode() == requestCode) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (null != permissionHelper && requestCode == permissionHelper.getRequestCode()) {
            openCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The go-to-settings dialog is shown only when both PermissionManager checks are false.
        // Either way the pending file request is answered with null, so the page is not left
        // waiting.
        if (null != permissionHelper && requestCode == permissionHelper.getRequestCode()) {
            String perm = perms.get(0);
            boolean neverShow1 = PermissionManager.isFlagEnabled(perm);
            boolean neverShow2 = PermissionManager.shouldShowRationale(this, perm);
            if (!neverShow1 && !neverShow2) {
                // 去设置里授权
                PermissionDialogs.showGotoSettingsDialog(this, GalleryActionUtils.getStringRes(R.string.camera_permission_not_granted)
                        , GalleryActionUtils.fromHtmlRes(R.string.setting_camera_permission_explanation)
                        , 29);
            }
            cancelFileCallbacks();
        }
    }

    /**
     * Answers any pending file request with no selection and drops the callback.
     */
    private void cancelFileCallbacks() {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        if (fileCallbackLollipop != null) {
            fileCallbackLollipop.onReceiveValue(null);
            fileCallbackLollipop = null;
        }
    }

    /**
     * Deletes the previous capture file, builds a new timestamped JPEG path in the temp dir, and
     * deletes any file already at that path. It then passes the file URI as the capture output and
     * uses request code 101. If anything throws, the pending file request is cancelled.
     */
    private void openCamera() {
        try {
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (!TextUtils.isEmpty(cameraImagePath)) {
                File oldFile = new File(cameraImagePath);
                oldFile.delete();
            }

            cameraImagePath = StoragePaths.getTempDir() + "upload_" + System.currentTimeMillis() + ".jpg";

            File newFile = new File(cameraImagePath);
            newFile.delete();

            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
            this.startActivityForResult(intentFromCapture, 101);
        } catch (Throwable e) {
            cancelFileCallbacks();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from the picker or the system chooser. The single-URI callback receives the data
        // URI directly, while the array callback goes through handleFileResultLollipop.
        if (requestCode == 100) {
            // Nothing is waiting for a file, so the result is ignored.
            if (fileCallback == null && fileCallbackLollipop == null) {
                return;
            }

            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }

            if (null != fileCallback) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            } else if (null != fileCallbackLollipop) {
                handleFileResultLollipop(resultCode, data);
            }

            return;
        } else if (requestCode == 101) {
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }

            if (data != null && data.getData() != null) {
                result = data.getData();
            }

            if (null == result && !TextUtils.isEmpty(cameraImagePath) && new File(cameraImagePath).exists()) {
                result = Uri.fromFile(new File(cameraImagePath));
            }

            // Re-encodes the capture in place. The EXIF orientation is mapped to degrees
            // (ORIENTATION_ROTATE_90 becomes 90, 180 becomes 180, 270 becomes 270, anything else
            // 0) and passed to a decode bounded by 4000x4000. The result is written back to the
            // same path at quality 100. Any failure leaves the file unchanged.
            try {
                // 对图片做转换
                ExifInterface exifInterface = new ExifInterface(cameraImagePath);
                int op = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotation = 0;
                if (op == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation = 270;
                } else if (op == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotation = 180;
                } else if (op == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotation = 90;
                }
                Bitmap bmp = ImageUtils.decodeFileScaledToFit(cameraImagePath, rotation, 4000, 4000, false);
                if (null != bmp && !bmp.isRecycled()) {
                    ImageUtils.saveJpegWithQuality(bmp, cameraImagePath, 100);
                }
            } catch (Throwable e) {
            }


            // The array callback takes a one-element array, or null when there is no result.
            if (null != fileCallbackLollipop) {
                fileCallbackLollipop.onReceiveValue(result != null ? new Uri[]{result} : null);
                fileCallbackLollipop = null;
            } else if (null != fileCallback) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
            return;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileResultLollipop(int resultCode, Intent data) {
        Uri[] results = null;
        if (resultCode == RESULT_OK && data != null) {
            String singleDataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (singleDataString != null) {
                results = new Uri[]{Uri.parse(singleDataString)};
            }
        }
        fileCallbackLollipop.onReceiveValue(results);
        fileCallbackLollipop = null;
    }

    /**
     * Clears the flag and wakes every thread waiting in the injection loop.
     */
    private void releaseJsLock() {
        synchronized (lock) {
            loading.set(false);
            lock.notifyAll();
        }
    }

    /**
     * Runs on the injection worker thread. It reads and decrypts the asset, decodes it as UTF-8,
     * and posts the evaluation to the main thread, where WebView calls must run. It chains
     * sendSysInit once the evaluation finishes. Returning true hands ownership of the loading flag
     * to that chain.
     */
    private boolean injectScript() {
        boolean result = false;

        if (null == webView) {
            return result;
        }

        try {
            byte[] data = FileUtils.readAssetBytes("j", 1024);
            if (null != data && data.length > 0) {
                data = TeaCrypto.decryptBytes(data);
                if (null != data && data.length > 0) {
                    final String script = new String(data, "utf-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            evaluateScript("javascript:" + script, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    // init
                                    sendSysInit();
                                }
                            });
                        }
                    });
                    result = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    @TargetApi(19)
    private void evaluateScript(String script, ValueCallback<String> result) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (null != webView) {
            if (sdkInt <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.loadUrl(script);
                if (null != result) {
                    result.onReceiveValue(null);
                }
            } else {
                webView.evaluateJavascript(script, result);
            }
        } else if (null != result) {
            result.onReceiveValue(null);
        }
    }

    /**
     * Calls the page function handleMessageFromTcs with 'sys:init' and a JSON payload. For
     * example, at millisecond 1000 the payload is
     * {"logType":"console","sessionId":"WebSession_1000"}. Its callback releases the lock, which
     * ends the current injection sequence.
     */
    private void sendSysInit() {
        JSONObject json = new JSONObject();

        try {
            json.put("logType", "console");
            json.put("sessionId", "WebSession_" + System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String js = String.format("javascript:handleMessageFromTcs('sys:init', '%s')",
                json.toString());
        evaluateScript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                releaseJsLock();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int sdkInt = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_webview);

        // Must run after the content view is set and before the WebView is used.
        fixAccessibilityState();

        webView = (WebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.WHITE);
        if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes a JavaScript interface registered under that name, so pages cannot reach it.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        // top bar
        topBarLayout = findViewById(R.id.topbar_layout);

        backButton = (ImageView) findViewById(R.id.main_title_back_btn);
        closeButton = (ImageView) findViewById(R.id.main_title_close_btn);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.main_title_tv);

        moreButton = findViewById(R.id.main_title_more_btn);
        moreButton.setOnClickListener(this);

        closeButton.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.result_progress);
        progressBar.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Without an intent there is no URL to load, so the activity finishes before any WebView
        // setup.
        if (null == intent) {
            finish();
            return;
        }

        WebSettings settings = webView.getSettings();

        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may not read other files or other origins.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Both clients are installed before any loadUrl call, so the first page's callbacks reach
        // them.
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());

        ImageInfo imageInfo = null;
        String url = "";
        String title = "";
        // Extras are read defensively. On failure, url and title keep their empty defaults and
        // imageInfo stays null. A missing extra yields null, which the isEmpty checks below also
        // handle.
        try {
            url = intent.getStringExtra(EXTRA_WEBVIEW_URL);
            title = intent.getStringExtra(EXTRA_WEBVIEW_TITLE_TEXT);
            imageInfo = intent.getParcelableExtra(EXTRA_WEBVIEW_LOCAL_IMAGEINFO);
        } catch (Throwable t) {
        }

        setUrl(url);

        // titleText is set only for a non-empty title. From then on it blocks page titles and
        // error titles from replacing it.
        if (!TextUtils.isEmpty(title)) {
            titleText = title;
            titleView.setText(title);
        }

        if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        // 添加应用版本号到user agent
        appendUserAgent(settings);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(dir);

        // The bridge gets the application context, this activity, the WebView and the starting
        // URL. setUrl keeps the URL current afterwards. imageInfo may be null when the activity
        // was opened without an image.
        jsBridge = new JsBridge(getApplicationContext(), this, webView, url);
        jsBridge.startUploadBigPhoto(imageInfo);

        ReportFacade.addItem(83373);
    }

    private void appendUserAgent(WebSettings settings) {
        try {
            String userAgent = settings.getUserAgentString();
            // Appends "/Android/", an app name segment and the app's version code to the default
            // user agent. A failure leaves the default user agent in place.
            userAgent += "/Android/" + "GalleryManager/" + AppVersionUtil.getVersionCode(this);
            settings.setUserAgentString(userAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * this method can be invoke in other thread
     */
    public void postProgress(int progress) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = progress;
        uiHandler.sendMessage(msg);
    }

    /**
     * The bar only moves forward: smaller values are ignored. It is hidden once progress reaches
     * getMax() and shown for any lower value. Nothing happens while the activity is finishing.
     */
    private void updateProgress(int progress) {
        if (!isFinishing() && null != progressBar) {
            if (progress > progressBar.getProgress()) {
                progressBar.setProgress(progress);
            }

            if (progress >= progressBar.getMax()) {
                progressBar.setVisibility(View.GONE);
            } else if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the URL and forwards it to the bridge once the bridge exists. Calls made before
     * onCreate creates the bridge only set the field.
     */
    protected void setUrl(String url) {
        this.url = url;

        if (null != jsBridge) {
            jsBridge.setCurrentUrl(url);
        }
    }

    public static void openWebView(Context context, String title, String url) {
        openWebViewWithImage(context, title, url, null);
    }

    /**
     * The image extra is added only when imageInfo is non-null. A failure to start the activity is
     * logged and not rethrown.
     */
    public static void openWebViewWithImage(Context context, String title, String url, ImageInfo imageInfo) {
        Intent intent = new Intent(context, GMAuthWebviewActivity.class);
        intent.putExtra(EXTRA_WEBVIEW_TITLE_TEXT, title);
        intent.putExtra(EXTRA_WEBVIEW_URL, url);
        if (null != imageInfo) {
            intent.putExtra(EXTRA_WEBVIEW_LOCAL_IMAGEINFO, imageInfo);
        }

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button behaves like the back key, while the close button always finishes the
        // activity.
        int id = v.getId();
        if (id == R.id.main_title_back_btn) {
            goBackOrClose();
        } else if (id == R.id.main_title_close_btn) {
            closeActivity();
        }
    }
}
