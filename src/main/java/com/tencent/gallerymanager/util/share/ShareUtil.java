/*
 * Sends the app's photos, videos, web links and mini-program cards to other apps. It does this
 * through system ACTION_SEND intents, the WeChat open SDK, the QQ and Weibo SDKs, and a
 * cloud-share dialog flow. Instance methods use the stored context to query PackageManager and
 * start activities, while static methods use AppContextHolder.context or the Activity passed in.
 * Photo shares turn each item into a file URI through toUris, which, for cloud items with no
 * usable local file, downloads them through Glide into a share cache. The URIs are then sent to
 * the target app on a ThreadPoolManager worker, and UI work is posted back to the main looper.
 * Cloud shares check the network type and the login state before they open CloudShareDialog.
 */
package com.tencent.gallerymanager.util.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.gallerymanager.GlobalManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.wechat.WeChatShareHelper;
import com.tencent.gallerymanager.business.wechat.WeChatShareManager;
import com.tencent.gallerymanager.datareport.featureupload.FeatureUploadManager;
import com.tencent.gallerymanager.datareport.stat.DataReporter;
import com.tencent.gallerymanager.glide.CloudImageModel;
import com.tencent.gallerymanager.glide.codec.ImageDataDecoder;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CloudImageInfo;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.dialog.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.CloudShareDialog;
import com.tencent.gallerymanager.ui.dialog.ConfirmDialog;
import com.tencent.gallerymanager.ui.dialog.DialogFactory;
import com.tencent.gallerymanager.ui.dialog.DialogParams;
import com.tencent.gallerymanager.ui.dialog.LoginDialog;
import com.tencent.gallerymanager.ui.dialog.ShareDialog;
import com.tencent.gallerymanager.ui.dialog.WaitingDialog;
import com.tencent.gallerymanager.ui.main.account.info.AccountManager;
import com.tencent.gallerymanager.ui.main.account.info.QQAppConfig;
import com.tencent.gallerymanager.ui.main.account.info.UserAuthInfo;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.SoftwareUtil;
import com.tencent.gallerymanager.util.ToastUtil;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.wscl.wslib.platform.net.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Mixes stateful instance methods, which need the Context given at construction, with static
 * helpers that need no instance; the two groups call into each other only through
 * shareWebpageFromFile.
 */
public class ShareUtil {

    private static final String TAG = ShareUtil.class.getSimpleName();

    private static final String externalStorageDir = Environment.getExternalStorageDirectory()
            + File.separator;

    /**
     * Used by getShareTargets, shareToPackage and shareViaResolveInfo. The static methods use
     * AppContextHolder.context instead.
     */
    public Context context;

    public ShareUtil(Context ct) {
        context = ct;
    }

    /**
     * Kinds of share destination shown in the share dialog; getShareTargets produces every kind
     * except QQ.
     */
    public enum ShareInfoType {
        WeiXinTime, // 微信朋友圈
        Qzone, // qq空间
        Weibo, // 微博
        WeiXinFriend, // 微信朋友
        TBlog, // 腾讯微博
        QQ; // QQ
    }

    /**
     * Inner (non-static) class, so each instance is tied to the ShareUtil that created it; pairs
     * the resolved activity with the label and icon that ShareDialog displays.
     */
    public class ShareTarget {

        public ShareInfoType type;
        public ResolveInfo info;
        public String appName;
        public int appIconId;

        public ShareTarget(ShareInfoType ty, ResolveInfo i, String name, int iconId) {
            type = ty;
            info = i;
            appName = name;
            appIconId = iconId;
        }
    }

    /**
     * Finds the installed activities that accept a JPEG via ACTION_SEND and keeps only the known
     * target packages, returning them in a fixed order: WeChat friend, WeChat timeline, QQ zone,
     * Weibo, then the second microblog app. Returns an empty list when nothing resolves.
     */
    public List<ShareTarget> getShareTargets() {
        List<ShareTarget> resolveInfos = new ArrayList<ShareTarget>();

        PackageManager pm = context.getPackageManager();
        Intent searchintent = new Intent(Intent.ACTION_SEND);
        searchintent.setType("image/jpeg");
        List<ResolveInfo> infos = pm.queryIntentActivities(searchintent,
                PackageManager.MATCH_DEFAULT_ONLY);

        // queryIntentActivities can report no matches; returning early avoids building the WeChat
        // API when there is nothing to list.
        if (infos == null || infos.size() <= 0) {
            return resolveInfos;
        }

        ShareTarget wxTimeInfo = null; // 微信朋友圈
        ShareTarget wxFriendInfo = null; // 微信朋友
        ShareTarget qzoneInfo = null; // qq空间
        ShareTarget tblogInfo = null; // 腾讯微博
        ShareTarget weiboInfo = null; // 微博

        // Each slot keeps the last matching activity, so if a package exposes two send activities
        // the later one in the query result wins.
        for (ResolveInfo info : infos) {
            String packageName = info.activityInfo.packageName;

            // 腾讯微博
            if ("com.tencent.WBlog".equalsIgnoreCase(packageName)) {
                // continue skips the Weibo/WeChat if-else chain below, which would otherwise be
                // tested needlessly for this package.
                tblogInfo = new ShareTarget(ShareInfoType.TBlog, info, "腾讯微博", R.mipmap.icon_share_ts);
                continue;
            }

            // qq空间
            if ("com.qzone".equalsIgnoreCase(packageName)) {
                // Same early continue as above.
                qzoneInfo = new ShareTarget(ShareInfoType.Qzone, info, "QQ空间", R.mipmap.icon_share_qqzone);
                continue;
            }

            // 微博分享
            if ("com.sina.weibo".equalsIgnoreCase(packageName)) {
                // 只取微博的分享组件
                if (info.activityInfo.name.contains("composer")) {
                    // Weibo may expose several send activities; only one whose class name contains
                    // "composer" is kept, and if none does, Weibo is left out of the list
                    // entirely.
                    weiboInfo = new ShareTarget(ShareInfoType.Weibo, info, "新浪微博", R.mipmap.icon_share_weibo);
                }
            }

            // 微信相关
            else if ("com.tencent.mm".equalsIgnoreCase(packageName)) {

                // 微信朋友圈
                wxTimeInfo = new ShareTarget(ShareInfoType.WeiXinTime, info, "微信朋友圈", R.mipmap.icon_share_wx_group);
                // 微信朋友
                wxFriendInfo = new ShareTarget(ShareInfoType.WeiXinFriend, info, "微信好友", R.mipmap.icon_share_wx_friend);
            }
        }

        // The package query alone does not prove WeChat can take SDK requests, so the SDK's
        // installed and API-support checks gate both WeChat entries below; this API object is not
        // registered and shows no toast, unlike createWxApi.
        IWXAPI api = WXAPIFactory.createWXAPI(AppContextHolder.context, WeChatShareManager.getAppId());
        // 判断wx是否安装
        if (wxFriendInfo != null && wxTimeInfo != null && api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            // Both WeChat slots are filled by the same loop step, so this extra wxTimeInfo test
            // never changes the outcome; the friend entry is added ahead of the timeline entry so
            // it is listed first.
            resolveInfos.add(wxFriendInfo);
        }

        // 判断wx是否安装
        if (wxTimeInfo != null && api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            resolveInfos.add(wxTimeInfo);
        }

        // 判断qqzone是否安装
        if (qzoneInfo != null) {
            resolveInfos.add(qzoneInfo);
        }

        // 判断微博是否安装
        if (weiboInfo != null) {
            resolveInfos.add(weiboInfo);
        }

        // 判断腾讯微博是否安装
        if (tblogInfo != null) {
            resolveInfos.add(tblogInfo);
        }

        // Targets that were found but failed their checks are simply missing; callers cannot tell
        // "not installed" from "not supported".
        return resolveInfos;
    }

    /**
     * Asks WeChat to open a URL in its own web view; does nothing beyond the toast shown by
     * createWxApi when WeChat is missing or too old.
     */
    public static void openWebview(String url) {
        IWXAPI api = createWxApi();
        if (api != null) {
            OpenWebview.Req req = new OpenWebview.Req();
            req.url = url;
            api.sendReq(req);
        }
    }

    /**
     * Sends a mini-program card to a WeChat chat (session scene) using the mini-program app ID;
     * returns sendReq's result, or false when the API could not be created.
     */
    public static boolean shareMiniProgram(String path, String title, String descritpion, String link, Bitmap image,
            String username) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_RELEASE;
        // The SDK's webpageUrl is used as a fallback page, so an empty link is replaced by a fixed
        // address instead of being left empty.
        miniProgramObj.webpageUrl = TextUtils.isEmpty(link) ? "https://www.qq.com" : link;
        miniProgramObj.userName = username;     // 小程序原始id
        miniProgramObj.path = path;            // 小程序页面路径

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        if (!TextUtils.isEmpty(title)) {
            msg.title = title;                    // 小程序消息title
        }
        if (!TextUtils.isEmpty(descritpion)) {
            msg.description = descritpion;             // 小程序消息desc
        }

        // Without a caller image the launcher icon is decoded so the card always has a cover
        // thumbnail.
        Bitmap imageBit = image == null ? BitmapFactory.decodeResource(AppContextHolder.context.getResources(), R.mipmap.ic_launcher) : image;
        // Cover image is compressed by the helper under a byte cap given by the 0x00020000
        // argument, matching the size note on this line.
        msg.thumbData = WeChatShareHelper.createLimitedThumbData(imageBit, 0, 1024, 100, true, 0x00020000, false);    // 小程序消息封面图片，小于128k

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WeChatShareHelper.buildTransaction("miniProgram");
        req.message = msg;
        // Mini-program cards can only go to a chat here; there is no timeline option.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // The API is created after the message is built, so building still happens when WeChat is
        // missing; only the send is skipped and a toast is shown.
        IWXAPI api = createWxApiWithKey();
        if (api != null) {
            return api.sendReq(req);
        } else {
            return false;
        }
    }

    /**
     * Opens a mini-program page directly; type is passed through unchanged as the SDK's
     * miniprogramType.
     */
    public static boolean launchMiniProgram(String path, String username, int type) {
        IWXAPI api = createWxApiWithKey();
        if (api != null) {
            WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
            launchMiniProgramReq.userName = username;  // 填小程序原始id
            launchMiniProgramReq.path = path;               //拉起小程序页面的可带参路径
            launchMiniProgramReq.miniprogramType = type;// 可选打开 测试版/体验版
            return api.sendReq(launchMiniProgramReq);
        }
        return false;
    }

    /**
     * Shares a link card to QQ. It returns false after showing a toast if QQ is not installed or
     * there is no network, and otherwise returns true as soon as the work is queued. The listener
     * ignores all outcomes, so the return value only tells whether the share was started.
     */
    public static boolean shareToQQ(final Activity activity, final String link, final String imageUrl, final String shareTitle, final String descritpion) {
        if (!SoftwareUtil.isPackageInstalled(AppContextHolder.context, "com.tencent.mobileqq")) {
            ToastUtil.showShortTipMessage(UIUtil.getStringById(R.string.share_qq_not_installed), ToastUtil.TipType.TYPE_ORANGE);
            return false;
        } else if (!NetworkUtil.isNetworkAvailable(AppContextHolder.context)) {
            ToastUtil.showShortTipResource(R.string.no_network, ToastUtil.TipType.TYPE_ORANGE);
            return false;
        } else {
            //通过QQ来进行分享
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Tencent mTencent;
                    // A new Tencent instance is created on every call using the QQ app ID; it is
                    // tied to the given activity, which is also used to launch the share.
                    mTencent = Tencent.createInstance(String.valueOf(QQAppConfig.APP_ID), activity);
                    final Bundle params = new Bundle();
                    // req_type 1 selects the default text-and-image share in the QQ SDK bundle;
                    // targetUrl is the link opened when the card is tapped.
                    params.putInt("req_type", 1);
                    params.putString("title", shareTitle);
                    params.putString("summary", descritpion);
                    params.putString("targetUrl", link);
                    params.putString("imageUrl", imageUrl);
                    params.putString("appName", UIUtil.getStringById(R.string.app_name));
                    mTencent.shareToQQ(activity, params, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                        }

                        @Override
                        public void onError(UiError uiError) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
            // true here only means the background task was submitted.
            return true;
        }
    }

    /**
     * Builds a WeChat API bound to the main app ID and registers it. Returns null after a toast
     * when WeChat is not installed or does not support the open API, so every caller must
     * null-check the result.
     */
    private static IWXAPI createWxApi() {
        IWXAPI api = WXAPIFactory.createWXAPI(AppContextHolder.context, WeChatShareManager.getAppId());
        // Registration must happen before sendReq, or WeChat does not recognise the calling app.
        api.registerApp(WeChatShareManager.getAppId());
        if (!api.isWXAppInstalled()) {
            Toast.makeText(AppContextHolder.context, R.string.wx_login_first, Toast.LENGTH_SHORT).show();
            api = null;
        } else if (!api.isWXAppSupportAPI()) {
            Toast.makeText(AppContextHolder.context, R.string.wx_update_first, Toast.LENGTH_SHORT).show();
            api = null;
        }
        return api;
    }

    // 使用小程序对应的AppID
    private static IWXAPI createWxApiWithKey() {
        // Same checks as createWxApi but bound to the mini-program app ID, which mini-program
        // requests must carry; the third argument is passed through to the SDK factory.
        IWXAPI api = WXAPIFactory.createWXAPI(AppContextHolder.context, WeChatShareManager.getMiniProgramAppId(), true);
        api.registerApp(WeChatShareManager.getMiniProgramAppId());
        if (!api.isWXAppInstalled()) {
            Toast.makeText(AppContextHolder.context, R.string.wx_login_first, Toast.LENGTH_SHORT).show();
            api = null;
        } else if (!api.isWXAppSupportAPI()) {
            Toast.makeText(AppContextHolder.context, R.string.wx_update_first, Toast.LENGTH_SHORT).show();
            api = null;
        }
        return api;
    }

    /**
     * Result hook for shareToPackage, showShareDialog and shareViaResolveInfo; failure reasons
     * seen in this class are -999 for a failed send or launch and -100 when the package has no
     * send activity.
     */
    public interface ShareCallback {

        void onShareSuccess();

        void onShareFailure( int reason);
    }

    /**
     * 分享到某个App
     *
     * @param shareActivity 点击的activity
     * @param pkgName       要分享的应用包名,若没有包名则弹出分享页面
     * @param shareTitle    分享的主题
     * @param prefiexTitle  分享的前缀
     * @param contentUrl    分享url
     * @param localFilePath 分享的文件
     */
    public void shareToPackage(final Activity shareActivity, String pkgName, final String shareTitle, final String prefiexTitle,
                               final String contentUrl, final String localFilePath, final ShareCallback shareCallback) {
        // An empty or null package name means "let the user choose", so the dialog built from
        // getShareTargets is shown instead.
        if (TextUtils.isEmpty(pkgName)) {
            showShareDialog(shareActivity, shareTitle, prefiexTitle, contentUrl, localFilePath, shareCallback);
        } else if (pkgName.equals("com.tencent.mm")) {
            boolean shareResult = shareWebpageFromFile(AppContextHolder.context, false, shareTitle, prefiexTitle, localFilePath, contentUrl, false);
            if (shareResult) {
                if (shareCallback != null) {
                    shareCallback.onShareSuccess();
                }
            } else {
                if (shareCallback != null) {
                    shareCallback.onShareFailure(-999);
                }
            }
        } else {
            // Limits the ACTION_SEND image/jpeg query to the given package, so the result holds
            // only that app's send activities.
            PackageManager pm = context.getPackageManager();
            Intent searchintent = new Intent(Intent.ACTION_SEND);
            searchintent.setType("image/jpeg");
            searchintent.setPackage(pkgName);
            List<ResolveInfo> infos = pm.queryIntentActivities(searchintent, PackageManager.MATCH_DEFAULT_ONLY);

            if (infos != null && infos.size() > 0) {
                // When an app has several send activities, the first one returned by
                // PackageManager is used.
                ResolveInfo info = infos.get(0);
                shareViaResolveInfo(info, shareTitle, prefiexTitle, contentUrl, localFilePath, shareCallback);
            } else {
                // The toast is posted to the main handler so this branch also works when
                // shareToPackage is called off the UI thread; the callback below runs on the
                // caller's thread, before the toast.
                GlobalManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortTipMessage(UIUtil.getStringById(R.string.not_install_app), ToastUtil.TipType.TYPE_ORANGE);
                    }
                });
                if (shareCallback != null) {
                    // -100 tells the caller the package has no matching send activity, as opposed
                    // to -999 for a launch or send failure.
                    shareCallback.onShareFailure(-100);
                }

            }
        }
    }

    /**
     * Shows a bottom-anchored, full-width picker of getShareTargets. A tap on a WeChat entry sends
     * a web page card through the SDK, and a tap on any other entry sends a system intent.
     */
    public void showShareDialog(final Activity shareActivity, final String shareTitle, final String prefixTitle, final String contentUrl,
                                final String localFilePath, final ShareCallback shareCallback) {
        try {
            List<ShareTarget> shareTargets = getShareTargets();
            ShareDialog shareDialog = new ShareDialog(shareActivity, shareTargets);
            shareDialog.setOnShareItemClickListener(new ShareDialog.OnShareItemClickListener() {
                @Override
                public void onItemClick(ShareTarget shareTarget) {
                    // WeChat entries cannot take a plain ACTION_SEND with an extra text link card,
                    // so they go through shareWebpageFromFile; the type picks timeline versus
                    // chat.
                    if (shareTarget.type != ShareInfoType.WeiXinTime && shareTarget.type != ShareInfoType.WeiXinFriend) {
                        shareViaResolveInfo(shareTarget.info, shareTitle, prefixTitle, contentUrl, localFilePath, shareCallback);
                    } else {
                        // Here prefixTitle becomes the card description and localFilePath the
                        // preview thumbnail.
                        boolean shareResult = shareWebpageFromFile(AppContextHolder.context, shareTarget.type == ShareInfoType.WeiXinTime, shareTitle,
                                prefixTitle, localFilePath, contentUrl, false);
                        if (shareResult) {
                            if (shareCallback != null) {
                                shareCallback.onShareSuccess();
                            }
                        } else {
                            if (shareCallback != null) {
                                shareCallback.onShareFailure(-999);
                            }
                        }
                    }
                }
            });
            // The dialog is shown only if it has a window; with a null window nothing is displayed
            // and no callback fires.
            Window window = shareDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
                shareDialog.show();
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog is only printed, so the callback
            // is never told.
            e.printStackTrace();
        }

    }

    /**
     * 分享云端相册为视频壁纸
     *
     * @param activity
     * @param selectedImages
     * @param isTimeline
     * @param tempId
     */
    public static void shareAsVideoPaper(final Activity activity, final ArrayList<? extends AbsImageInfo> selectedImages,
                                         final boolean isTimeline, final int tempId) {
        // Exports cloud photos to WeChat as a video wallpaper. It requires a network and an
        // available WeChat, and it silently does nothing for an empty selection.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showShortTipResource(R.string.no_network, ToastUtil.TipType.TYPE_ORANGE);
            return;
        }

        // Unlike shareImages, this path skips the large-file warning and passes
        // isShareToMiniProgram false together with the caller's template ID.
        if (WeChatShareHelper.checkWxAvailable() && !CollectionUtils.isEmpty(selectedImages)) {
            checkNetworkThenShare(activity, selectedImages, isTimeline, false, UIUtil.getStringById(R.string.making_video_paper_4_u), tempId);
        }
    }

    /**
     * 分享图片到微信
     *
     * @param activity
     * @param selectedImages
     * @param isTimeline
     */
    public static void shareImages(final Activity activity, final ArrayList<? extends AbsImageInfo> selectedImages, final boolean isTimeline, final String title) {
        // Shares photos through the cloud flow as a mini-program card, after warning about files
        // that are too large.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showShortTipResource(R.string.no_network, ToastUtil.TipType.TYPE_ORANGE);
            return;
        }
        if (!WeChatShareHelper.checkWxAvailable()) {
            return;
        }
        if (CollectionUtils.isEmpty(selectedImages)) {
            return;
        }

        // Counts items of at least 10 * 1024 * 1024 = 10485760 bytes; for sizes 12 MB, 5 MB and
        // exactly 10 MB the count is 2, because the test is >=.
        int cnt = 0;
        for (AbsImageInfo info : selectedImages) {
            if (info.size >= 10 * 1024 * 1024) {
                ++cnt;
            }
        }
        // The warning dialog tells the user how many items are large; continuing still shares the
        // whole selection, large items included.
        if (cnt > 0) {
            DialogParams param = new DialogParams(activity);
            param.title = UIUtil.getStringById(R.string.wx_not_support_big_download);
            param.message = String.format(UIUtil.getStringById(R.string.wx_not_support_big_download_msg), cnt);
            param.negativeText = UIUtil.getStringById(R.string.cancel_share);
            param.negativeListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                }
            };
            param.positiveText = UIUtil.getStringById(R.string.continue_share);
            param.positiveListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // The confirm dialog is not dismissed here, unlike the cancel button and the
                    // network dialog's continue button.
                    checkNetworkThenShare(activity, selectedImages, isTimeline, true, title, 0);
                }
            };
            BaseDialog dialog = new ConfirmDialog(activity, param);
            dialog.show();
        } else {
            checkNetworkThenShare(activity, selectedImages, isTimeline, true, title, 0);
        }
    }

    /**
     * 检查，提示，准备分享
     *
     * @param activity
     * @param selectedImages
     * @param isTimeline
     * @param isShareToMiniProgram
     */
    private static void checkNetworkThenShare(final Activity activity, final ArrayList<? extends AbsImageInfo> selectedImages,
                                              final boolean isTimeline, final boolean isShareToMiniProgram, final String title, final int templateID) {
        // 提示网络下分享
        if (!NetworkUtil.isWifi(activity)) {
            // On any network other than Wi-Fi the user must confirm a likely mobile-data upload;
            // cancelable false forces an explicit choice, and the dialog cannot be dismissed by
            // back or an outside touch.
            DialogParams param = new DialogParams(activity);
            param.cancelable = false;
            param.title = UIUtil.getStringById(R.string.dialog_title_share_upload_network);
            param.message = UIUtil.getStringById(R.string.dialog_content_share_upload_network);
            param.positiveText = UIUtil.getStringById(R.string.continue_share);
            param.positiveListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    // Dismissing before shareViaCloud keeps this dialog from staying under the
                    // login or cloud-share dialog.
                    shareViaCloud(activity, selectedImages, isTimeline, isShareToMiniProgram, title, templateID);
                }
            };
            param.negativeText = UIUtil.getStringById(R.string.cancel_share);
            param.negativeListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                }
            };
            BaseDialog netWorkDialog = new ConfirmDialog(activity, param);
            netWorkDialog.show();
        } else {
            shareViaCloud(activity, selectedImages, isTimeline, isShareToMiniProgram, title, templateID);
        }
    }

    /**
     * Opens CloudShareDialog once a signed-in user is available. If the online session is missing,
     * the locally stored account is copied into UserAuthInfo; if that fails, a login dialog runs
     * the WeChat authorisation first.
     */
    private static void shareViaCloud(final Activity activity, final ArrayList<? extends AbsImageInfo> selectedImages,
                                      final boolean isTimeline, final boolean isShareToMiniProgram, final String title, final int tempId) {
        // 在线用户信息
        UserAuthInfo userInfo = UserAuthInfo.getInstance();
        // UserAuthInfo is a shared singleton, so filling it here also affects every other caller
        // that reads it later.
        if (!userInfo.isAuthorized()) { // 用户没有登陆过, 可能之前没有登陆过
            // 本地用户
            AccountManager localAccount = AccountManager.getInstance();
            boolean isLocalSuc = false;
            if (localAccount.isLogin()) {
                String openid = localAccount.getOpenId();
                String loginkey = localAccount.getLoginKey();
                String product = localAccount.getProduct();
                String vuin = localAccount.getUin();
                String nickName = localAccount.getNickName();
                String headUrl = localAccount.getHeadUrl();

                // All six fields must be non-empty; one missing field, such as a blank head URL,
                // falls through to the login dialog and nothing is copied.
                if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(loginkey) && !TextUtils.isEmpty(product) && !TextUtils.isEmpty(vuin)
                        && !TextUtils.isEmpty(headUrl) && !TextUtils.isEmpty(nickName)) {
                    isLocalSuc = true;
                    userInfo.setUin(vuin);
                    userInfo.setLoginKey(loginkey);
                    userInfo.setOpenId(openid);
                    userInfo.setProduct(product);
                    userInfo.setHeadUrl(headUrl);
                    userInfo.setNickName(nickName);
                }
            }
            // The early return below means that, in this case, CloudShareDialog is opened only
            // from the auth callback and only on success.
            if (!isLocalSuc) {
                // 尝试重新登陆
                LoginDialog signDialog = new LoginDialog(activity, new LoginDialog.OnLoginClickListener() {
                    @Override
                    public void onLoginClick(final BaseDialog loginDialog) {
                        WeChatShareManager
                                .getInstance()
                                .requestAuth(new WeChatShareManager.AuthCallback() {
                                    @Override
                                    public void onAuthResult(boolean isSuc) {
                                        // The auth callback may arrive on another thread, so the
                                        // new dialog is created inside runOnUiThread; on failure
                                        // only a toast is shown and the login dialog stays open.
                                        if (isSuc) {
                                            loginDialog.dismiss();
                                            if (activity != null) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        CloudShareDialog cloudShareDialog = new CloudShareDialog(activity, isTimeline, isShareToMiniProgram);
                                                        cloudShareDialog.show();
                                                        cloudShareDialog.setImageInfos(selectedImages);
                                                        cloudShareDialog.setTemplateId(tempId);
                                                        cloudShareDialog.setShareTitle(title);
                                                    }
                                                });
                                            }

                                        } else {
                                            ToastUtil.showShortTipMessage(UIUtil.getStringById(R.string.auth_fail), ToastUtil
                                                    .TipType.TYPE_ORANGE);
                                        }
                                    }
                                });
                    }
                });
                signDialog.show();
                return;
            }
        }
        // The setters are called after show in both paths, so the dialog must accept its images,
        // template ID and title after it is visible.
        CloudShareDialog cloudShareDialog = new CloudShareDialog(activity, isTimeline, isShareToMiniProgram);
        cloudShareDialog.show();
        cloudShareDialog.setImageInfos(selectedImages);
        cloudShareDialog.setTemplateId(tempId);
        cloudShareDialog.setShareTitle(title);

    }

    /**
     * 通过分享组件分享对应文件
     *
     * @param shareTarget   分享组件
     * @param shareTitle    分享的主题
     * @param prefiexTitle  分享的前缀
     * @param contentUrl    分享的链接
     * @param localFilePath 分享的文件
     */

    public void shareViaResolveInfo(ResolveInfo shareTarget, String shareTitle, String prefiexTitle, String contentUrl,
                                    String localFilePath, ShareCallback callback) {

        // Sends a share to one specific activity through an explicit ACTION_SEND intent. The
        // callback reports success as soon as the activity starts, not when the user finishes
        // sharing.
        String pkg = "";
        String cls = "";
        pkg = shareTarget.activityInfo.packageName;
        cls = shareTarget.activityInfo.name;

        // Using an explicit component skips the system chooser and goes straight to the chosen
        // activity.
        ComponentName componet = new ComponentName(pkg, cls);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setComponent(componet);
        // setFlags below replaces the whole flag set, so only FLAG_ACTIVITY_NEW_TASK remains on
        // the intent when it is started.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share));
        shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);

        // A file is attached only if the path exists on disk; otherwise the intent becomes
        // text/plain and carries only the text.
        if (!TextUtils.isEmpty(localFilePath) && new File(localFilePath).exists()) {
            shareIntent.setType("image/*");
            Uri u = Uri.fromFile(new File(localFilePath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, u);
        } else {
            shareIntent.setType("text/plain");
        }

        // The body text is prefiexTitle, followed by " 地址：" and the URL when a URL is given; a
        // null prefix yields the text "null".
        if (!TextUtils.isEmpty(contentUrl)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, prefiexTitle + " 地址：" + contentUrl);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, prefiexTitle);
        }

        try {
            /*--------------启动分享--------------*/
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK lets a non-activity context, such as the application context, start the
            // activity.
            context.startActivity(shareIntent);
            if (callback != null) {
                callback.onShareSuccess();
            }
        } catch (Exception e) {
            LogUtil.error(TAG, e);
            if (callback != null) {
                callback.onShareFailure(-999);
            }
        }
    }

    /**
     * Sends photos or one video to QQ through explicit intents on a worker thread. Returns false
     * with a toast when QQ is missing or there is no network, and returns false silently for an
     * empty list.
     */
    public static boolean shareImagesToQQ(final Activity activity, final ArrayList<? extends AbsImageInfo> imageInfos) {
        if (!SoftwareUtil.isPackageInstalled(activity, "com.tencent.mobileqq")) {
            ToastUtil.showShortTipMessage(UIUtil.getStringById(R.string.share_qq_not_installed), ToastUtil.TipType.TYPE_ORANGE);
            return false;
        } else if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showShortTipResource(R.string.no_network, ToastUtil.TipType.TYPE_ORANGE);
            return false;
        } else if (imageInfos == null || imageInfos.isEmpty()) {
            return false;
        } else {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (imageInfos.size() == 1 && ImageInfoUtils.isVideo((AbsImageInfo) imageInfos.get(0))) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        ComponentName componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        intent.setComponent(componentName);
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageInfos.get(0).path)));
                        activity.startActivity(intent);
                    } else {
                        try {
                            // toUris may download cloud images and block, which is why it runs on
                            // the pool thread; if no item resolves to a file, no intent is sent.
                            ArrayList<Uri> imageUris = ShareUtil.toUris(imageInfos, activity);
                            if (imageUris != null && !imageUris.isEmpty()) {
                                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                ComponentName componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                                intent.setComponent(componentName);
                                intent.setType("image/*");
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                                activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The count is reported when the task is queued, whatever the background task later
            // does.
            reportShareCount(80551, imageInfos.size());
            return true;
        }
    }

    /**
     * Shares photos, one GIF or one video to WeChat chat or timeline while a waiting dialog is
     * shown. It returns false when WeChat is unavailable, the list is empty or there is no
     * network, and otherwise returns true once the work is queued.
     */
    public static boolean shareImagesToWeChat(final Activity activity, final ArrayList<? extends AbsImageInfo> imageInfos, final boolean isTimeLine) {
        if (!WeChatShareHelper.checkWxAvailable() || imageInfos == null || imageInfos.size() < 1) {
            return false;
        }
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showShortTipResource(R.string.no_network, ToastUtil.TipType.TYPE_ORANGE);
            return false;
        }
        // The factory argument picks the waiting-dialog type, which is why the result is cast to
        // WaitingDialog.
        final WaitingDialog waitingDialog = (WaitingDialog) (new DialogFactory.Builder(activity, activity.getClass())).create(3);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setMessage(R.string.please_wait);
        waitingDialog.show();
        // Each outcome of the background work posts its dialog dismissal and toasts through this
        // main-looper handler, because the worker thread cannot touch views.
        final Handler handle = new Handler(activity.getApplication().getMainLooper());
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Items that cannot be resolved to a file are dropped, so imageUris can be
                    // shorter than imageInfos and the size test below uses the resolved count.
                    ArrayList<Uri> imageUris = ShareUtil.toUris(imageInfos, activity);
                    if (1 == imageUris.size()) {
                        // Maps the single URI back to its source item, so that GIF and video
                        // detection uses the item's own metadata instead of the cached file name.
                        final AbsImageInfo resolvedInfo = findResolvedInfo(imageInfos, imageUris.get(0));
                        if (ImageInfoUtils.isGif(resolvedInfo)) {
                            final boolean suc = WeChatShareManager.getInstance().shareGif(((Uri) imageUris.get(0)).getPath(), isTimeLine);
                            handle.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!suc) {
                                        ToastUtil.showShortTipResource(R.string.share_wechat_fail, ToastUtil.TipType.TYPE_ORANGE);
                                    }
                                    waitingDialog.dismiss();
                                }
                            });
                        } else if (ImageInfoUtils.isVideo(resolvedInfo)) {
                            // The helper receives the inverse of isTimeLine, unlike shareGif
                            // above, which receives it as is.
                            final boolean suc = WeChatShareManager.getInstance().shareVideo(activity, ((Uri) imageUris.get(0)).getPath(), !isTimeLine);
                            handle.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!suc) {
                                        ToastUtil.showShortTipResource(R.string.share_wechat_fail, ToastUtil.TipType.TYPE_ORANGE);
                                    }
                                    waitingDialog.dismiss();
                                }
                            });
                        } else {
                            // A single still image goes to WeChat's share activities through a
                            // plain intent; the component picks timeline or chat.
                            Intent localIntent = new Intent();
                            if (isTimeLine) {
                                localIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                            } else {
                                localIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                            }
                            localIntent.setType("image/*");
                            // The enclosing branch already guarantees one URI, so the SEND branch
                            // is always the one taken here.
                            if (imageUris.size() == 1) {
                                localIntent.setAction("android.intent.action.SEND");
                                localIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                            } else {
                                localIntent.setAction("android.intent.action.SEND_MULTIPLE");
                                localIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                            }
                            // The dialog is dismissed once the activity has been started, not when
                            // WeChat finishes.
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(localIntent);
                            handle.post(new Runnable() {
                                @Override
                                public void run() {
                                    waitingDialog.dismiss();
                                }
                            });
                        }
                    } else {
                        // Any resolved count other than one, including zero, is sent as
                        // SEND_MULTIPLE; this branch does not check for GIFs or videos.
                        Intent localIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        if (isTimeLine) {
                            localIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                        } else {
                            localIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                        }
                        localIntent.setType("image/*");
                        localIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(localIntent);
                        handle.post(new Runnable() {
                            @Override
                            public void run() {
                                waitingDialog.dismiss();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure while resolving or starting the intent shows one generic failure
                    // toast and always clears the waiting dialog.
                    e.printStackTrace();
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortTipResource(R.string.share_wechat_fail, ToastUtil.TipType.TYPE_ORANGE);
                            waitingDialog.dismiss();
                        }
                    });
                }
            }
        });
        // Reporting happens on the calling thread right after queuing, with a different total ID
        // for timeline and chat.
        if (isTimeLine) {
            reportShareCount(80553, imageInfos.size());
        } else {
            reportShareCount(80552, imageInfos.size());
        }

        return true;
    }

    /**
     * Resolves each item to a file URI, keeping the input order. An existing local path is used
     * first; otherwise a cloud item uses its share-cache file, which may be downloaded here and
     * blocks the thread. Non-cloud items without a file are left out.
     */
    public static ArrayList<Uri> toUris(ArrayList<? extends AbsImageInfo> imageInfos, Activity activity) {
        ArrayList<AbsImageInfo> shouldDownImageList = null;
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (AbsImageInfo ii : imageInfos) {
            if (!TextUtils.isEmpty(ii.path)) {
                File f = new File(ii.path);
                if (f.exists()) {
                    imageUris.add(Uri.fromFile(f));
                    continue;
                }
            }
            // The path check above has already failed for this item, so a cloud item falls back to
            // its cache copy.
            if (ii.isCloud()) {
                String cacheFilePath = getCachedCloudImagePath((CloudImageInfo) ii);
                File cacheFile = new File(cacheFilePath);
                if (cacheFile.exists()) {
                    imageUris.add(Uri.fromFile(cacheFile));
                }
            } else {
                // Local items whose file is gone are only collected in this list; they never reach
                // imageUris.
                if (shouldDownImageList == null) {
                    shouldDownImageList = new ArrayList<AbsImageInfo>();
                }
                shouldDownImageList.add(ii);
            }
        }

        // The result is never null but may be empty or shorter than the input.
        return imageUris;
    }

    /**
     * Finds the item that produced a URI by rebuilding the same file paths toUris used; if none
     * matches, the first item is returned, so the result is never null for a non-empty list.
     */
    private static AbsImageInfo findResolvedInfo(ArrayList<? extends AbsImageInfo> imageInfos, Uri uri) {
        String path = uri.getPath();
        for (AbsImageInfo ii : imageInfos) {
            if (!TextUtils.isEmpty(ii.path) && new File(ii.path).getAbsolutePath().equals(path)) {
                return ii;
            }
            // This cache file name must stay the same as the one built in getCachedCloudImagePath,
            // or cloud items would never match and would fall back to the first item.
            if (ii.isCloud() && new File(WeChatShareHelper.getShareCacheDir(AppContextHolder.context),
                    ((CloudImageInfo) ii).getFileKey().hashCode() + ((CloudImageInfo) ii).imageId + ".jpg").getAbsolutePath().equals(path)) {
                return ii;
            }
        }
        return imageInfos.get(0);
    }

    /**
     * Returns the share-cache path for a cloud image, downloading it when absent. The path is
     * returned even when the download fails, so callers must check that the file exists, as toUris
     * does.
     */
    public static String getCachedCloudImagePath(CloudImageInfo needDownload) {
        File cacehFileDir = new File(WeChatShareHelper.getShareCacheDir(AppContextHolder.context));
        if (!cacehFileDir.exists()) {
            cacehFileDir.mkdirs();
        }
        // The file name is built from the file key's hash code and the image ID with a .jpg
        // suffix; a cached file is reused without checking whether it is up to date.
        File imageCache = new File(cacehFileDir, needDownload.getFileKey().hashCode() + needDownload.imageId + ".jpg");
        String filePath = null;
        if (imageCache.exists()) {
            filePath = imageCache.getPath();
        } else {
            try {
                // The Glide request asks for the preview size at the screen dimensions, with the
                // owner and sign type of this image, and get() blocks until the file is ready or
                // fails.
                File result = Glide.with(AppContextHolder.context).asFile().load(new CloudImageModel(needDownload.getDownloadUrl(), needDownload.getFileKey(), ScreenUtils
                        .getScreenWidth(AppContextHolder.context), ScreenUtils.getScreenHeight(AppContextHolder.context), needDownload.getOwnerId(), PhotoSignSet.PhotoSize.PREVIEW, CosDMConfig.getSignType(needDownload))).submit()
                        .get();
                // Moving Glide's cached file is tried first; when the rename fails, for example
                // across file systems, the bytes are copied instead.
                boolean copyResult = result.renameTo(imageCache);
                if (!copyResult) {
                    FileUtils.copyFile(result, imageCache);
                }

                // The downloaded bytes are passed through ImageDataDecoder and the file is
                // overwritten only when it returns data; a null result leaves the downloaded bytes
                // as they are.
                if (imageCache.exists()) {
                    byte[] imageBuffer = FileUtils.readFile(imageCache);
                    byte[] orgb = ImageDataDecoder.decode(imageBuffer);
                    if (orgb != null) {
                        FileUtils.writeFile(imageCache, orgb, false);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception above is only printed, and the same path is still returned, possibly
            // pointing to a missing file.
            filePath = imageCache.getPath();
        }
        return filePath;
    }

    /**
     * Always reports the total ID, then 80549 when exactly one item was shared, or 80550 plus a
     * "sharePhotos" count when there were more; a count of zero or less adds nothing.
     */
    public static void reportShareCount(int shareTotalId, int count) {
        FeatureUploadManager.report(shareTotalId);
        if (count == 1) {
            FeatureUploadManager.report(80549);
        } else if (count > 1) {
            FeatureUploadManager.report(80550);
            DataReporter.reportCount("sharePhotos", count);
        }
    }

    /**
     * Shows the factory's "open WeChat" dialog. The positive button only reports 81001 plus an
     * extra ID for the video types -5, -6, -7, -8 and -10; any other type reports only 81001.
     */
    public static void showOpenWxDialog(final Context context, final Class<? extends Activity> runningActivityClass, final int videoType) {
        Dialog dialog = new DialogFactory.Builder(context, runningActivityClass).setPositiveButton(R.string.open_wx, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FeatureUploadManager.report(81001);
                if (videoType == -5) {
                    FeatureUploadManager.report(81025);
                } else if (videoType == -6) {
                    FeatureUploadManager.report(81009);
                } else if (videoType == -7) {
                    FeatureUploadManager.report(81033);
                } else if (videoType == -8) {
                    FeatureUploadManager.report(81017);
                } else if (videoType == -10) {
                    FeatureUploadManager.report(81041);
                }
            }
        }).create(19);
        // Returning false leaves key handling to the dialog, so back still cancels it, as does a
        // touch outside it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Decodes the preview file and hands the bitmap to shareWebpageToWeChat; an empty path, or a
     * file BitmapFactory cannot decode, gives a null bitmap.
     */
    public static boolean shareWebpageFromFile(Context context, boolean isTimeline, String shareTitle, String shareText,
                                               String prefiewFilePath, String serverUrl, boolean drawPlayIcon) {
        // The whole file is decoded at full size; any shrinking is left to the thumbnail helper.
        Bitmap prefiewBitmap = TextUtils.isEmpty(prefiewFilePath) ? null : BitmapFactory.decodeFile(prefiewFilePath);
        return shareWebpageToWeChat(context, isTimeline, shareTitle, shareText, prefiewBitmap, serverUrl, drawPlayIcon);
    }


    /**
     * Sends a local video through the system chooser; context must be able to start activities, as
     * no NEW_TASK flag is added.
     */
    public static void shareVideoFile(Context context, String localPath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localPath)));
        intent.setType("video/*");
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * Shares a local video with a text caption through the Weibo SDK. The SDK is installed with
     * the auth settings first, then a share handler is registered and the message is sent.
     */
    public static void shareVideoToWeibo(Activity activity, String localPath, String title) {

        AuthInfo mAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write");

        // install must run before the share handler is created and registered, because the handler
        // relies on the installed auth settings.
        WbSdk.install(activity, mAuthInfo);

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = title;

        VideoSourceObject videoObject = new VideoSourceObject();
        videoObject.videoPath = Uri.fromFile(new File(localPath));

        weiboMessage.textObject = textObject;
        weiboMessage.videoSourceObject = videoObject;

        // 1. 初始化微博的分享handler
        WbShareHandler shareHandler = new WbShareHandler(activity);
        // registerApp must be called before shareMessage.
        shareHandler.registerApp();

        // 2. 分享
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * Sends a web page card to WeChat chat or timeline. Returns false when createWxApi fails, and
     * otherwise returns sendReq's result.
     */
    public static boolean shareWebpageToWeChat(Context context, boolean isTimeline, String shareTitle, String shareText, Bitmap prefiewBitmap, String serverUrl, boolean drawPlayIcon) {
        // createWxApi also shows the toast when WeChat is missing or too old, so callers need not
        // show one.
        final IWXAPI api = createWxApi();
        if (api == null) {
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = serverUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        try {
            // A thumbnail failure is printed and the card is still sent without thumbData;
            // drawPlayIcon is passed through to the thumbnail helper.
            msg.thumbData = WeChatShareHelper.createThumbData(prefiewBitmap, 0, 300, 90, false, drawPlayIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        msg.description = shareText;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string lets the send be told apart, timeline versus chat, in WeChat's
        // response.
        req.transaction = isTimeline ? "shareto_timeline" : "shareto_friend";
        req.message = msg;
        // 1 and 0 are the SDK's timeline and session scene values, matching the transaction chosen
        // above.
        req.scene = isTimeline ? 1 : 0;
        return api.sendReq(req);
    }

}
