/*
 * Connects a WebView page to native photo picking, photo upload, login and account queries. The
 * page calls dispatchInvoke with a sessionId, a callbackId, a function name and JSON arguments.
 * Apart from two probe calls, a request runs only when the host of the current URL matches a
 * domain from the stored or default whitelist. Answers go back on the main thread as a JSON string
 * passed to the page's handleMessageFromTcs('onCallback', ...), keyed by the same sessionId and
 * callbackId. Picked photos are scaled into a temp folder on a worker thread, and only those
 * recorded paths are accepted for upload later. A separate big-photo upload keeps its state in
 * uploadUrl until the page registers for it, and destroy stops the threads, uploads, server and
 * event subscription.
 */
package com.tencent.gallerymanager.ui.main.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.FileUtil;
import app.storage.TeaCrypto;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.webview.WebJsBridge;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class
JsBridge {
    static final String TAG = "f";
    // 资源域名白名单
    private static String[] DEFAULT_DOMAINS = new String[]{"partner-a.example", "partner-b.example"};
    /**
     * Replies to the page and dialog changes are posted here because WebView and dialogs must be
     * touched on the main thread; PhotoPickCallback posts to it too.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    // 子线程 Handler
    Handler workHandler;
    Activity activity;
    /**
     * destroy sets this to null; the reply paths test it both before and after posting, so replies
     * produced after tear-down do not reach the page.
     */
    WebView webView;
    /**
     * Serves the page's uploadImage call; each new call cancels the previous uploader and replaces
     * it, and the progress dialog's cancel listener reads whichever one is current.
     */
    private PhotoUploader imageUploader;
    /**
     * Serves startUploadBigPhoto and is replaced, after cancelling, in the same way.
     */
    private PhotoUploader bigPhotoUploader;
    /**
     * Supplies the looper behind workHandler; destroy quits it.
     */
    private HandlerThread workThread;
    /**
     * Only the host of this URL decides isAllowedHost; it starts as the constructor's originUrl
     * and changes through setCurrentUrl.
     */
    private String currentUrl;
    /**
     * Big-photo upload state shared by the upload callbacks and registerBigPhotoUploadCallback:
     * "0" while pending, "1" after failure, otherwise the uploaded URL.
     */
    private String uploadUrl = "0";
    private LocalFileServer localServer;
    // 已返回给页面的本地图片路径
    private final Set<String> pickedPaths = Collections.synchronizedSet(new HashSet<String>());
    // 大图上传回调注册时保存的参数
    private String sessionId;
    /**
     * Stored together with sessionId when the page registers before the big-photo result is known;
     * a non-empty sessionId tells the upload callbacks that a page is waiting.
     */
    private int callbackId;

    /**
     * Starts a worker HandlerThread for compression, subscribes to EventBus for AuthResultEvent,
     * and starts the local file server.
     */
    public JsBridge(Context context, Activity activity, WebView view, String originUrl) {
        this.activity = activity;
        this.webView = view;
        this.currentUrl = originUrl;
        workThread = ThreadPoolManager.getInstance().newHandlerThreadWithPriority("webview-work-gm", -2);
        workThread.start();
        Looper workLooper = workThread.getLooper();
        // getLooper returns null if the thread did not start; the constructor then stops early,
        // leaving workHandler and localServer null and nothing registered on EventBus, and the
        // photo-pick and destroy paths test for those nulls.
        if (workLooper != null) {
            workHandler = new Handler(workLooper);
        } else {
            return;
        }
        // 登录回调
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        localServer = new LocalFileServer();
        // A failed server start is only reported by toast; construction goes on with the server
        // not started.
        try {
            localServer.start();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showCustomToast("start server error", Toast.LENGTH_SHORT);
            String errstr = "start err + " + e.getStackTrace();
        }
    }

    // #################################### load js api start ###################################

    public void onPageFinished(String url, String pageTitle) {
    }

    /**
     * 动态执行js
     */

    @TargetApi(Build.VERSION_CODES.KITKAT)
    final void loadJs(final String js) {
        String jsStr = "loadJs js = " + js;
        // evaluateJavascript needs API 19, so older devices load the javascript: URL instead; both
        // paths receive the same string, and the script's return value is dropped.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (webView != null) {
                webView.loadUrl(js);
            }
        } else {
            if (webView != null) {
                webView.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        String receiveStr = "onReceiveValue value = " + value;
                    }
                });
            }
        }
    }

    /**
     * 执行 js后回调逻辑
     */
    private void doCallback(final String sessionId, final int callbackId,
                            final Object result, final ResultCallback cb, final Map<String, String> data) {
        // If webView is already null, nothing is posted and cb gets -1. Otherwise the reply is
        // built on the main thread and cb gets 0 after that run, even if webView was nulled in
        // between.
        if (webView != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject resultJSON = new JSONObject();
                    try {
                        resultJSON.put("sessionId", "" + sessionId);
                        resultJSON.put("callbackId", "" + callbackId);
                        resultJSON.put("err_msg", "ok");
                        // Numbers stay numeric and anything else becomes its string form. For
                        // example, sendResult(s, 7, true, null) yields ret "true" with callbackId
                        // "7", while sendResult(s, 7, 0, data) yields ret 0.
                        if (result instanceof Number) {
                            resultJSON.put("ret", (Number) result);
                        } else {
                            resultJSON.put("ret", "" + String.valueOf(result));
                        }
                        // Extra entries are merged at the top level next to ret, so a key such as
                        // url arrives as the reply's url field; a key named ret or err_msg would
                        // replace that field.
                        if (data != null && data.size() > 0) {
                            Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, String> en = it.next();
                                resultJSON.put(en.getKey(), en.getValue());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (webView != null) {
                        // The JSON text is placed inside a single-quoted JS string literal and
                        // handed to the page's handleMessageFromTcs with the event name
                        // onCallback.
                        loadJs(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                resultJSON.toString()));
                        String jsStr = "doCallback resultJSON=" + resultJSON.toString();
                    }
                    if (cb != null) {
                        cb.onResult(0);
                    }
                }
            });
        } else { // webView被回收了
            if (cb != null) {
                cb.onResult(-1);
            }
        }
    }

    // #################################### load js api end ###################################

    // #################################### Js API callback task ###################################
    private void sendFailure(final String sessionId, final int callbackId, final String msg) {
        // Failure replies carry ret 1, the message as err_msg and no extra data; unlike
        // doCallback, a null webView at call time just drops the reply.
        if (webView != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject resultJSON = new JSONObject();
                    try {
                        resultJSON.put("sessionId", "" + sessionId);
                        resultJSON.put("callbackId", "" + callbackId);
                        resultJSON.put("err_msg", "" + msg);
                        resultJSON.put("ret", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (webView != null) {
                        loadJs(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                resultJSON.toString()));
                    }
                }
            });
        }
    }

    /**
     * Reply path without a completion callback; the API handlers, PhotoPickCallback and onEvent
     * all answer through it.
     */
    final void sendResult(final String sessionId, final int callbackId,
                          final Object result, final Map<String, String> data) {
        doCallback(sessionId, callbackId, result, null, data);
    }


    /**
     * Receives 0 when a reply was posted to the page and -1 when the WebView was already gone.
     */
    private interface ResultCallback {
        void onResult(int ret);
    }
    // #################################### Js API callback task end ###################################

    // #################################### Js API invoke task begin ###################################

    /**
     * js 调用可以使用的public接口
     */
    public void dispatchInvoke(String sessionId, int callbackId,
                               String funcName, final String argsJson) {
        // Checks run in a fixed order. A null name is rejected first, because the switch below
        // would throw on null. isGMJSWebview and checkPermission answer before the whitelist check
        // so that any page can probe. Every other name must pass isAllowedHost before it reaches
        // the switch.
        String invokeStr = "invoke: " + callbackId + " " + funcName + " " + argsJson;

        if (funcName == null) {
            String reason = "check_arg:funcName is null";
            sendFailure(sessionId, callbackId, reason);
            return;
        }

        if ("isGMJSWebview".equals(funcName)) { // 检测是否为 GMJS WebView
            sendResult(sessionId, callbackId, true, null);
            return;
        }

        // 检测是否有权限
        if ("checkPermission".equals(funcName)) {
            // Reports the whitelist verdict as ret "true" or "false", since doCallback stringifies
            // booleans.
            sendResult(sessionId, callbackId, isAllowedHost(null, true), null);
            return;
        }

        // 非白名单域名不允许调用
        if (!isAllowedHost(funcName, true)) {
            String reason = "access_control:not_allow";
            sendFailure(sessionId, callbackId, reason);
            return;
        }

        // Each handler returns at once; its reply comes later from a posted task, an upload
        // callback or an EventBus event, carrying the same sessionId and callbackId.
        switch (funcName) {
            case "registerBigPhotoUploadCallback":
                registerBigPhotoUploadCallback(sessionId, callbackId, funcName, argsJson);
                break;
            case "taiduLogin":
                taiduLogin(sessionId, callbackId, funcName, argsJson);
                break;
            case "uploadImage":
                uploadImage(sessionId, callbackId, funcName, argsJson);
                break;
            case "chooseImage":
                chooseImage(sessionId, callbackId, funcName, argsJson);
                break;
            case "getAccountInfo":
                getAccountInfo(sessionId, callbackId, funcName, argsJson);
                break;
            default:
                String reason = "system:function_not_exist";
                sendFailure(sessionId, callbackId, reason);
                break;
        }

    }

    /**
     * 注册大图上传回调
     */
    private void registerBigPhotoUploadCallback(final String sessionId, final int callbackId, String funcName,
                                                String argsJson) {
        // Runs on the main thread under the JsBridge monitor, the same lock the big-photo
        // callbacks take. A registration that comes before the result stores its ids for those
        // callbacks, and one that comes after answers from the final uploadUrl.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (JsBridge.this) {
                    if (uploadUrl != null) {
                        if (uploadUrl.equals("0")) {// 是因为原图还没获取成功，还在上传中，所以我们先保存住参数待原图上传成功回调时重新传递回去
                            JsBridge.this.sessionId = sessionId;
                            JsBridge.this.callbackId = callbackId;
                        } else if (uploadUrl.equals("1")) { // 已知失败但是js还是提前注册了回调
                            sendFailure(sessionId, callbackId, "upload failed");
                        } else { // 已知成功但是js还是提前注册了回调
                            HashMap<String, String> data = new HashMap<>();
                            data.put("url", uploadUrl);
                            sendResult(sessionId, callbackId, 0, data);
                        }
                    }
                }
            }
        });
    }

    /**
     * 登录逻辑
     */
    private void taiduLogin(String sessionId, int callbackId, String funcName, String argsJson) {
        // The login prompt has to be shown on the main thread. The ids travel through
        // LoginRunnable and LoginCallback to GMAuthActivity, and onEvent sends the page's answer
        // when an AuthResultEvent arrives.
        mainHandler.post(new LoginRunnable(this, sessionId, callbackId));
    }

    /**
     * 上传图片
     */
    private void uploadImage(String sessionId, int callbackId, String funcName, String argsJson) {
        //add ac
        ReportFacade.addItem(83375);
        // A new call cancels the previous uploader before replacing it; the callbacks below
        // capture this call's own sessionId and callbackId.
        if (imageUploader != null) {
            imageUploader.cancelAll();
        }

        imageUploader = new PhotoUploader();
        imageUploader.init(new PhotoUploader.UploadCallback() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onProgress4(int percentProgress) {
                // Progress is posted to the main thread because it updates the loading dialog.
                mainHandler.post(() -> showUploadProgress(percentProgress, sessionId, callbackId));

            }

            @Override
            public void onAllDone(final ArrayList<String> urlList) {
                //add ac
                ReportFacade.addItem(83396);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseFragmentActivity) activity).dismissLoadingDialog();
                        // The success reply nests the URLs under data.urls in the order the
                        // uploader returns them, for example ret 0 with data.urls = ["u1","u2"],
                        // which doCallback's flat string map cannot express.
                        JSONObject resultJSON = new JSONObject();
                        try {
                            resultJSON.put("sessionId", "" + sessionId);
                            resultJSON.put("callbackId", "" + callbackId);
                            resultJSON.put("err_msg", "ok");
                            resultJSON.put("ret", 0);
                            JSONArray imagesArray = new JSONArray();
                            for (int i = 0; i < urlList.size(); i++) {
                                imagesArray.put(i, urlList.get(i));
                            }
                            JSONObject data = new JSONObject();
                            data.put("urls", imagesArray);
                            resultJSON.put("data", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (webView != null) {
                            loadJs(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                    resultJSON.toString()));
                            String jsStr = "doCallback resultJSON=" + resultJSON.toString();
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                //add ac
                ReportFacade.addItem(83397);
                mainHandler.post(() -> handleUploadFailed(sessionId, callbackId));
            }

        });

        // 参数格式: {"images": ["web uri", ...]}
        ArrayList<String> imagePaths = new ArrayList<>();
        try {
            JSONObject imagesInfo = new JSONObject(argsJson);
            JSONArray imageEntryList = imagesInfo.optJSONArray("images");
            if (imageEntryList != null && imageEntryList.length() > 0) {
                for (int i = 0; i < imageEntryList.length(); i++) {
                    // Web uri path
                    String imagePath = URI.create(imageEntryList.optString(i)).getPath();
                    if (imagePath == null) {
                        continue;
                    }
                    File destFile = new File(imagePath);
                    if (pickedPaths.contains(destFile.getPath()) && destFile.exists()) {
                        imagePaths.add(imagePath);
                    }
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (imagePaths.isEmpty()) {
            sendFailure(sessionId, callbackId, "images no exist.");
        } else {
            imageUploader.uploadPhotos(imagePaths);
        }
    }

    /**
     * Runs on the main thread: it closes the loading dialog, shows a toast and sends ret 1, and it
     * sends nothing while activity is null.
     */
    private void handleUploadFailed(final String sessionId, final int callbackId) {
        if (activity != null) {
            ((BaseFragmentActivity) activity).dismissLoadingDialog();
            ToastUtils.showCustomToast("上传失败，请检查网络后重试", Toast.LENGTH_SHORT);
            sendFailure(sessionId, callbackId, "upload failed");
        }
    }

    /**
     * Called for each progress step. showSimpleLoading refreshes the text, so 42 shows as (42%),
     * and the cancel listener is attached again to whatever dialog is current.
     */
    private void showUploadProgress(int percentProgress, final String sessionId, final int callbackId) {
        if (activity != null && activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).showSimpleLoading(String.format("正在上传中(%d%%)", percentProgress));
            BaseDialog loadingDialog = ((BaseFragmentActivity) activity).getLoadingDialog();
            if (loadingDialog != null) {
                // Cancelling the dialog cancels the current uploader and tells the page ret -1
                // with err_msg "user cancel".
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (imageUploader != null) {
                            imageUploader.cancelAll();
                        }
                        JSONObject resultJSON = new JSONObject();
                        try {
                            resultJSON.put("sessionId", "" + sessionId);
                            resultJSON.put("callbackId", "" + callbackId);
                            resultJSON.put("err_msg", "user cancel");
                            resultJSON.put("ret", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (webView != null) {
                            loadJs(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                    resultJSON.toString()));
                            String jsStr = "doCallback resultJSON=" + resultJSON.toString();
                        }
                    }
                });
            }
        }
    }

    private void getAccountInfo(final String sessionId, final int callbackId, String funcName,
                                final String argsJson) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject profile = new JSONObject(argsJson);
                    String openId = profile.optString("open_id");
                    String accessToken = profile.optString("access_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // When logged in, the reply holds state online with nickname (passed through
                // WebJsBridge.escapeForJs), avatar and uin, plus gender when isQqLoggedIn is true.
                // When logged out it holds only state none. Both cases are sent with ret 0.
                HashMap<String, String> accountInfoMap = new HashMap<>();
                if (AccountInfoManager.getInstance().isLoggedIn()) {
                    accountInfoMap.put("state", "online");
                    accountInfoMap.put("nickname", WebJsBridge.escapeForJs(
                            AccountInfoManager.getInstance().getNickname()));
                    accountInfoMap.put("avatar",
                            AccountInfoManager.getInstance().getAccountPhone());
                    accountInfoMap.put("uin",
                            AccountInfoManager.getInstance().getLoginAccount());
                    if (AccountInfoManager.getInstance().isQqLoggedIn()) {
                        accountInfoMap.put("gender", AccountInfoManager.getInstance().getGuid());
                    }
                } else {
                    accountInfoMap.put("state", "none");
                }
                sendResult(sessionId, callbackId, 0, accountInfoMap);
            }
        });
    }

    /**
     * 选取大图，默认大小
     */
    private void chooseImage(String sessionId, int callbackId, String funcName,
                             String argsJson) {
        //add ac
        ReportFacade.addItem(83374);
        // The picker must start on the main thread; PhotoPickRunnable reads count and max_size
        // from argsJson.
        mainHandler.post(new PhotoPickRunnable(this, argsJson, sessionId, callbackId));
    }

    /**
     * 通过白名单控制
     */
    private boolean isAllowedHost(String url, boolean strict) {
        // The verdict comes from the host of currentUrl: true when it matches any whitelist entry,
        // false when currentUrl or its host is null or nothing matches.
        if (currentUrl != null) {
            Uri uri = Uri.parse(currentUrl);
            String host = uri.getHost();
            String[] whitelistDomains = getWhitelistDomains();
            for (String domain : whitelistDomains) {
                if (host != null && matchesDomain(host, domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesDomain(String host, String domain) {
        // Empty entries match nothing, and so does an entry that is empty once its leading dot is
        // dropped.
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        // Locale.ROOT keeps lower-casing independent of the device locale. The match is exact or
        // by subdomain: host img.Partner-A.example against entry .partner-a.example gives d =
        // partner-a.example and matches by suffix, while notpartner-a.example fails because the
        // suffix must include the dot.
        String h = host.toLowerCase(Locale.ROOT);
        String d = domain.trim().toLowerCase(Locale.ROOT);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        if (d.isEmpty()) {
            return false;
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    private String[] getWhitelistDomains() {
        // The list is read again on every check. A stored value is Base64-decoded, decrypted with
        // TeaCrypto and split on ";". An empty preference or an empty decrypted string falls back
        // to DEFAULT_DOMAINS.
        String ids = PrefStore.getInstance().getString("G_W_L", "");
        if (!TextUtils.isEmpty(ids)) { // try load online whitelist
            // 解码
            String domainStr = TeaCrypto.decryptToString(Base64Util.decode(ids));
            if (!TextUtils.isEmpty(domainStr)) {
                return domainStr.split(";");
            }
        }
        return DEFAULT_DOMAINS;
    }

    /**
     * isAllowedHost reads this field on every call, so access follows the URL most recently set
     * here.
     */
    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void startUploadBigPhoto(
            final ImageInfo uploadImageInfo) {
        // A null info or a missing file ends the call quietly and leaves uploadUrl unchanged.
        if (uploadImageInfo == null) {
            return;
        }
        File destFile = new File(uploadImageInfo.path);
        if (!destFile.exists()) {
            return;
        }
        if (bigPhotoUploader != null) {
            bigPhotoUploader.cancelAll();
        }
        String imagePathStr = "startUploadBigPhoto local image path = " + uploadImageInfo.path;
        // 压缩图片
        List<AbsImageInfo> imageInfoList = new ArrayList<>();
        imageInfoList.add(uploadImageInfo);
        // Compression runs on the calling thread and returns exactly one path for the one input,
        // either the scaled copy or the original, so imagePaths.get(0) below exists.
        ArrayList<String> imagePaths = compressImages(imageInfoList, 4000);
        bigPhotoUploader = new PhotoUploader();
        bigPhotoUploader.init(new PhotoUploader.UploadCallback() {
            @Override
            public void onProgress4(int percentProgress) {
                String progressStr = "startUploadBigPhoto progress = " + percentProgress;
            }

            @Override
            public void onAllDone(ArrayList<String> urlList) {
                // An empty URL list changes nothing, so uploadUrl keeps its earlier value and a
                // waiting page gets no reply.
                if (urlList.size() > 0) {
                    uploadUrl = urlList.get(0);
                    String uploadSucessStr = "startUploadBigPhoto onSuccess url = " + uploadUrl;
                    synchronized (JsBridge.this) {
                        if (!TextUtils.isEmpty(sessionId)) { // 需要重新通知js层，之前由于js层还没注册触发回调无效
                            HashMap<String, String> data = new HashMap<>();
                            data.put("url", uploadUrl);
                            sendResult(sessionId, callbackId, 0, data);
                        }
                    }
                }
            }

            @Override
            public void onFailed() {
                // Recording failure lets a later registerBigPhotoUploadCallback answer "upload
                // failed" at once.
                uploadUrl = "1";
                synchronized (JsBridge.this) { // 可能js还没注册
                    if (!TextUtils.isEmpty(sessionId)) { // js层已注册回调，通知失败
                        sendFailure(sessionId, callbackId, "upload failed");
                    }
                }
            }
        });
        String compressPathStr =
                "startUploadBigPhoto compress image path = " + imagePaths.get(0);
        bigPhotoUploader.uploadPhotos(imagePaths);
    }

    public ArrayList<String> compressImages(List<AbsImageInfo> imageInfoList, int targetMax) {
        // Returns one path per input, in input order. A path is the JPEG written to the temp
        // folder when decoding and saving succeed; otherwise it is the original path, so a failed
        // conversion still passes the file on.
        ArrayList<String> imagePaths = new ArrayList<>();
        String tempDir = getTempDir();
        for (AbsImageInfo info : imageInfoList) {
            File destFile = new File(info.path);
            String destPath = tempDir + destFile.getName();
            try {
                // targetMax bounds both width and height and the orientation is passed along; the
                // copy keeps the original file name and is saved at JPEG quality 80.
                Bitmap smallBitmap = ImageUtils.decodeFileScaledToFit(info.path, info.orientation,
                        targetMax, targetMax, false);
                if (smallBitmap != null) {
                    String saveBitmapInfoStr =
                            "after compressImages " + " w = " + smallBitmap.getWidth() + ", h "
                                    + "= " + smallBitmap.getHeight();
                    boolean saveFlag = ImageUtils.saveJpegWithQuality(smallBitmap, destPath, 80);
                    if (saveFlag) {
                        imagePaths.add(destPath);
                    } else {
                        imagePaths.add(info.path);
                    }
                    // Recycled right after saving so its pixel memory is freed before the next
                    // image is decoded.
                    smallBitmap.recycle();
                } else {
                    imagePaths.add(info.path);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                imagePaths.add(info.path);
            }
        }
        // Every returned path, copy or original, is recorded so that uploadImage accepts it later.
        for (String p : imagePaths) {
            if (p != null) {
                pickedPaths.add(new File(p).getPath());
            }
        }
        return imagePaths;
    }

    public void destroy() {
        // Tear-down order: stop both uploads, quit the worker, stop the server, clear temp files
        // in the background, null webView so pending replies skip the page, then leave EventBus.
        if (imageUploader != null) {
            imageUploader.cancelAll();
        }
        if (bigPhotoUploader != null) {
            bigPhotoUploader.cancelAll();
        }
        try {
            if (workThread != null) {
                workThread.quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (localServer != null) {
            localServer.stop();
        }
        clearTempDir();
        webView = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void clearTempDir() {
        // Deletion runs on a pool thread so that file I/O stays off the caller's thread.
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteDirectory(getTempDir());
            }
        });
    }

    /**
     * EventBus delivers this on the main thread. Code 0 sends ret 0 with open_id and access_token,
     * and any other code sends ret 1 with no data. The reply is addressed with GMAuthActivity's
     * static sourceTag and sourceType, not with ids held by this bridge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AuthResultEvent event) {
        if (event.code == 0) {
            HashMap<String, String> authData = new HashMap<>();
            authData.put("open_id", event.openId);
            authData.put("access_token", event.accessToken);
            // 返回授权结果
            sendResult(GMAuthActivity.sourceTag, GMAuthActivity.sourceType, 0, authData);
        } else {
            sendResult(GMAuthActivity.sourceTag, GMAuthActivity.sourceType, 1, null);
        }
    }

    public static String getTempDir() {
        // Only with external storage mounted, it builds <external
        // storage>/android/data/<package>/temp_gmjs/ and creates that folder plus an empty
        // .nomedia file so media scanners skip it. It returns the absolute path with a trailing
        // separator so callers can append a file name, and returns null otherwise.
        String savedir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String path = "/android/data/" + AppContextHolder.context.getPackageName() + "/temp_gmjs/";
            savedir = Environment.getExternalStorageDirectory().getPath() + path;
            File dir = new File(savedir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String noMediaPath = dir + File.separator + ".nomedia";
            File noMediaFile = new File(noMediaPath);
            if (!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return dir.getAbsolutePath() + File.separator;
        }
        return null;
    }
}
