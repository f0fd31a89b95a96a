/*
 * Sends gallery media and links to outside apps: QQ, WeChat (chat, timeline, emoji, video,
 * webpage, mini program), Weibo, a team album and a cloud share dialog. The static entry points
 * check some mix of network, installed app and non-empty list, and show an orange bottom tip when
 * a check fails. They then either start an Intent aimed at a fixed component or send an SDK
 * request. File URIs come from collectShareUris, which downloads cloud images into the share cache
 * directory through downloadCloudImage; findSharedItem maps a URI back to its item with the same
 * file-name formula. Cloud sharing first makes sure an account is in AccountCache, starting WeChat
 * auth if needed, then opens a CloudShareDialog on the UI thread. Instance methods use the context
 * field to query share targets, show a ShareListDialog and report through ShareCallback.
 */
package com.tencent.gallerymanager.util.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.util.NetworkUtils;

import com.bumptech.glide.Glide;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.galsavia.bean.TeamAlbumInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamInfoBean;
import com.tencent.gallerymanager.business.galsavia.ui.ShareTeamProgressDialog;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.glide.cache.ImageBytesUtils;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.wechat.ShareFileUtil;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.dialog.CloudShareDialog;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.dialog.ShareListDialog;
import com.tencent.gallerymanager.ui.main.account.login.AccountCache;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.QQLoginManager;
import com.tencent.gallerymanager.ui.main.moment.model.ShareInfo;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDataManager;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.PackageQuery;
import com.tencent.gallerymanager.util.PackageUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 分享帮助类
 */
public class ShareHelper {
    /**
     * Context used only by the instance methods: getShareItems and shareToPackage query activities
     * with it, and shareToApp starts activities and reads strings through it. The static methods
     * use AppContextHolder.context or the Activity passed in instead.
     */
    public Context context;

    /**
     * Keeps the given context as is. shareToApp sets FLAG_ACTIVITY_NEW_TASK before starting, so a
     * non-Activity context can be used.
     */
    public ShareHelper(Context context) {
        this.context = context;
    }

    /**
     * 分享图片到QQ
     */
    public static boolean shareImagesToQq(final Activity activity, final ArrayList<? extends AbsImageInfo> list) {
        // The install and network checks come before the list check, so a null or empty list with
        // QQ missing still shows the "not installed" tip. Every failed check returns false, and no
        // work is queued.
        if (!PackageUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.share_qq_not_installed), ToastUtils.TipType.TYPE_ORANGE);
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return false;
        }

        // Null or empty input returns false without a tip and without counting a share.
        if ((null == list) || (list.isEmpty())) {
            return false;
        }
        // The body runs on a pool thread because collectShareUris may download cloud images and
        // block until they finish. The method returns before that work is done.
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {

                // A list of exactly one video is sent as a single stream with a video MIME type.
                // Any other list, including a single still image, takes the image path below.
                if (list.size() == 1 && ImageInfoUtils.isVideo(list.get(0))) {
                    // 视频单独分享
                    Intent share = new Intent(Intent.ACTION_SEND);
                    ComponentName comp = new ComponentName("com.tencent.mobileqq",
                            "com.tencent.mobileqq.activity.JumpActivity");
                    share.setComponent(comp);
                    share.setType("video/*");
                    // Uses a plain file URI from the item path, without checking that the file
                    // exists and without resolving cloud items.
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(list.get(0).path)));
                    activity.startActivity(share);
                } else {

                    // 图片
                    try {
                        // The returned list can be shorter than the input: items with no local
                        // file and no successful cloud download are dropped. Order is kept.
                        ArrayList<Uri> uris_Image = collectShareUris(list, activity);

                        // If no item resolved to a file, QQ is not opened at all. The caller still
                        // got true and the share is still counted.
                        if (uris_Image == null || uris_Image.isEmpty()) {
                            // 不分享图片
                            return;
                        }
                        // Images are always sent as ACTION_SEND_MULTIPLE, even when only one URI
                        // resolved.
                        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        ComponentName comp = new ComponentName("com.tencent.mobileqq",
                                "com.tencent.mobileqq.activity.JumpActivity");
                        i.setComponent(comp);
                        i.setType("image/*");
                        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris_Image);
                        activity.startActivity(i);
                    } catch (Exception e) {
                        // Any failure, such as QQ's target activity being missing, is only logged
                        // here. The caller is never told.
                        e.printStackTrace();
                    }
                }


            }
        });

        // 上报分享数据
        reportShareCount(80551, list.size());
        // The share count is reported on the calling thread right after the task is queued, so it
        // counts list.size() items even if some later fail to resolve. Example: 3 items gives code
        // 80551, then 80550, and sharePhotos=3.
        return true;

    }

    /**
     * Upload to a team album: checks network, WeChat readiness and a non-empty list, then compares
     * the total item size with the team's free space before opening the progress dialog.
     */
    public static void shareToTeam(Activity activity, ArrayList<? extends AbsImageInfo> list, @NonNull TeamInfoBean teamInfoBean, @NonNull TeamAlbumInfoBean teamAlbumInfoBean, String note) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (!ShareFileUtil.checkWechatReady())
            return;
        if (CollectionUtils.isCollectionEmpty(list))
            return;
        //判断空间
        long enable = teamInfoBean.totalSpace - teamInfoBean.usedSpace;
        // Adds up the size field of every item. The sum is a long, so large albums do not overflow
        // an int.
        long totalSize = 0;
        for (AbsImageInfo info : list) {
            totalSize += info.size;
        }
        // Example: totalSpace 1000, usedSpace 900 and item sizes 60 and 50 give enable=100 and
        // total=110, so the "not enough cloud space" tip is shown and nothing is uploaded. A total
        // of exactly 100 would pass.
        if (totalSize > enable) {
            ToastUtils.showBottomTip("剩余云空间不足", ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // A null or finishing activity skips the dialog silently. The space check has already
        // passed at this point.
        if (null != activity && !activity.isFinishing()) {
            ShareTeamProgressDialog progressDialog = new ShareTeamProgressDialog(activity, teamAlbumInfoBean);
            progressDialog.setTitle(note);
            progressDialog.show();
            // The title is set and the dialog shown before shareImages starts, so the dialog is
            // already visible when the upload begins.
            progressDialog.shareImages(list);
            // This static flag is raised only when the upload dialog actually opens.
            PhotoShareAndProcessActivity.hasShared = true;
        }

    }

    /**
     * 分享网页到微信
     */
    public static boolean shareWebpageToWeChat(Context context, boolean toTimeLine, String title, String description, Bitmap bitmap,
                                               String mWebUrl, boolean forcePng) {
        // getWxApi has already shown its own toast when it returns null (WeChat missing or too
        // old), so here the method just returns false.
        IWXAPI api = getWxApi();
        if (api == null) {
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mWebUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        byte[] bytes;
        try {
            // Shrinks the bitmap to a byte thumbnail with the limits given. A null bitmap or a
            // compression error leaves thumbData null, and the page is still sent without a
            // thumbnail.
            bytes = ShareFileUtil.compressBitmapToLimit(bitmap, 0, 300, 90, false, forcePng);
        } catch (Exception e) {
            bytes = null;
            e.printStackTrace();
        }
        msg.thumbData = bytes;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string only tells the two scenes apart; it carries no per-request id.
        req.transaction = toTimeLine ? "shareto_timeline" : "shareto_friend";
        req.message = msg;
        // toTimeLine picks the WeChat timeline scene; otherwise the page goes to a chat session.
        req.scene = toTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The result only says whether the request was handed to WeChat, not whether the user
        // finished sharing.
        return api.sendReq(req);
    }

    /**
     * 分享网页到微信，缩略图从文件路径读取
     */
    public static boolean shareWebpageToWeChatByPath(Context context, boolean toTimeLine, String title, String description, String thumbPath,
                                                     String mWebUrl, boolean forcePng) {
        // The bitmap stays null when thumbPath is empty or when BitmapFactory cannot decode the
        // file. shareWebpageToWeChat then sends the page with no thumbnail.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(thumbPath)) {
            bitmap = BitmapFactory.decodeFile(thumbPath);
        }
        return shareWebpageToWeChat(context, toTimeLine, title, description, bitmap, mWebUrl, forcePng);
    }

    /**
     * Opens the system chooser with a file URI for the path. There are no network or install
     * checks, and nothing is reported.
     */
    public static void shareVideo(Context context, String path) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        share.setType("video/*");
        context.startActivity(Intent.createChooser(share, "分享到"));
    }

    /**
     * 分享图片到微信
     */
    public static boolean shareImagesToWeChat(final Activity activity, final ArrayList<? extends AbsImageInfo> list, final boolean toTimeLine) {
        //判断是否支持
        if (!ShareFileUtil.checkWechatReady())
            return false;

        // Runs after checkWechatReady, so an unready WeChat returns false even for an empty list.
        // Null or empty returns false with no tip.
        if ((null == list) || (list.size() < 1)) {
            return false;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return false;
        }

        // Shows a modal wait dialog that touching outside cannot cancel. Every background branch
        // below dismisses it, through the handler, when it finishes.
        final LoadingDialog loadingDialog = (LoadingDialog) new DialogManager.DialogBuilder(activity, activity.getClass()).createDialog(3);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(R.string.please_wait);
        loadingDialog.show();

        // The handler is bound to the main looper because the background task must touch the
        // dialog and toasts only from the UI thread.
        final Handler handler = new Handler(activity.getApplication().getMainLooper());
        // Runs on a pool thread because resolving URIs may block on cloud downloads. The method
        // returns true right away, before the outcome is known.
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> {
            try {
                // Resolution happens once, and the branch below is picked by how many URIs
                // resolved, not by the size of the input list.
                ArrayList<Uri> uris = collectShareUris(list, activity);
                // Exactly one resolved URI allows the special GIF and video paths, which depend on
                // what kind of item it came from.
                if (1 == uris.size()) {
                    // Finds which input item produced the URI, so its type can be checked. If none
                    // matches, it falls back to the first item.
                    AbsImageInfo sharedInfo = findSharedItem(list, uris.get(0));
                    // A GIF goes through WechatManager.shareEmoji using the file path of the URI.
                    // A false result shows the "share failed" tip before the dialog is dismissed.
                    if (ImageInfoUtils.isGif(sharedInfo)) {
                        boolean result = WechatManager.getInstance().shareEmoji(uris.get(0).getPath(), toTimeLine);
                        handler.post(() -> {
                            if (!result) {
                                ToastUtils.showBottomTipByRes(R.string.share_wechat_fail, ToastUtils.TipType.TYPE_ORANGE);
                            }
                            loadingDialog.dismiss();
                        });
                    } else if (ImageInfoUtils.isVideo(sharedInfo)) {
                        // The last argument is the negation of toTimeLine, so it is true when
                        // sharing to a chat.
                        boolean result = WechatManager.getInstance().shareVideoToWechat(activity, uris.get(0).getPath(), toTimeLine ? false : true);
                        handler.post(() -> {
                            if (!result) {
                                ToastUtils.showBottomTipByRes(R.string.share_wechat_fail, ToastUtils.TipType.TYPE_ORANGE);
                            }
                            loadingDialog.dismiss();
                        });
                    } else {
                        // A single still image is handed straight to WeChat's share-image or
                        // timeline activity by explicit component.
                        Intent intent = new Intent();
                        if (toTimeLine) {
                            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                        } else {
                            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                        }
                        intent.setType("image/*");
                        if (uris.size() == 1) {
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                        } else {
                            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        }
                        // FLAG_ACTIVITY_CLEAR_TOP is set on the explicit WeChat intent before it
                        // is started.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        handler.post(() -> loadingDialog.dismiss());
                    }
                } else {
                    // Any resolved count other than one, zero included, is sent as
                    // ACTION_SEND_MULTIPLE to the chosen WeChat activity.
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    if (toTimeLine) {
                        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                    } else {
                        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                    }
                    intent.setType("image/*");
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    handler.post(() -> loadingDialog.dismiss());
                }
            } catch (Exception e) {
                // Failures from resolving URIs or starting WeChat end here: logged, then the
                // "share failed" tip and dismissal are posted to the main thread.
                e.printStackTrace();
                handler.post(() -> {
                    ToastUtils.showBottomTipByRes(R.string.share_wechat_fail, ToastUtils.TipType.TYPE_ORANGE);
                    loadingDialog.dismiss();
                });
            }
        });
        // Counting happens on the calling thread once the task is queued: 80553 for timeline,
        // 80552 for chat, then the per-count codes in reportShareCount.
        if (toTimeLine) {
            reportShareCount(80553, list.size());
        } else {
            reportShareCount(80552, list.size());
        }

        return true;
    }

    /**
     * Weibo share of one image path plus text. Network is checked before install, and either
     * failure shows a tip and returns with no result value.
     */
    public static void shareToWeibo(final Activity context, final String path, final String msg) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (!PackageUtils.isPackageInstalled(context, "com.sina.weibo")) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.post_card_share_exception) + "微博", ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // 初始化微博实例，分别是上下文，App_Key,回调地址以及微博个人信息的scope权限
        WbSdk.install(context, new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write"));
        // The message holds both a text and an image object. The image is given by path; nothing
        // here checks that the file exists.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = msg;
        // imagePath is set straight from the caller's path, so a cloud item must already be local
        // before this is called.
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = path;
        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;

        // 第一步，初始化WbShareHandler
        WbShareHandler shareHandler = new WbShareHandler(context);
        // 第二步，注册到微博客户端
        shareHandler.registerApp();
        //调用分享
        shareHandler.shareMessage(weiboMessage, false);

    }

    // 分享到云
    private static void shareToCloud(final Activity activity, final ArrayList<? extends AbsImageInfo> list,
                                     final boolean shareToTimeLine, final boolean addPreviewParam, final String note, final int templeteID, final ShareInfo momentShareInfo, final MusicDataManager.MusicUrlParams musicUrlParams) {
        // 未登录时先尝试复用已保存的账号信息，不完整则发起微信授权
        AccountCache accountCache = AccountCache.getInstance();
        // Starts true, so an account already in AccountCache skips straight to the direct dialog
        // below.
        boolean isWxLoginValid = true;
        // When AccountCache is not logged in, the saved account in AccountInfoManager is checked
        // before falling back to WeChat auth.
        if (!accountCache.isLoggedIn()) {
            AccountInfoManager manager = AccountInfoManager.getInstance();
            isWxLoginValid = false;
            // A stored login is reused only when all six fields are non-empty. One missing field,
            // for example an empty avatar URL, forces a new WeChat auth.
            if (manager.isLoggedIn()) {
                String openId = manager.getOpenId();
                String accessToken = manager.getTouchSetUp();
                String qqOpenId = manager.getQqOpenId();
                String qqAccessToken = manager.getQqToken();
                String nickName = manager.getNickname();
                String avatar = manager.getHeadUrl();
                if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(qqOpenId)
                        && !TextUtils.isEmpty(qqAccessToken) && !TextUtils.isEmpty(avatar) && !TextUtils.isEmpty(nickName)) {
                    // Copies the stored fields into AccountCache, so later checks of isLoggedIn on
                    // the cache can take the fast path.
                    accountCache.setQqAccessToken(qqAccessToken);
                    accountCache.setAccessToken(accessToken);
                    accountCache.setOpenId(openId);
                    accountCache.setPayOpenId(qqOpenId);
                    accountCache.setHeadUrl(avatar);
                    accountCache.setAccountName(nickName);
                    isWxLoginValid = true;
                } else {
                    isWxLoginValid = false;
                }
            }

            // Starts WeChat auth. When it succeeds, the dialog is built inside the callback, so
            // this call returns before the dialog exists.
            if (!isWxLoginValid) {
                WechatManager.getInstance().startAuth(new WechatManager.LoginCallback() {
                    @Override
                    public void onResult(final boolean success) {
                        if (success) {
                            if (null != activity) {
                                // The auth callback may come on any thread, so the dialog is
                                // created on the activity's UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity may have been closed during auth. In that
                                        // case the share is dropped without a message.
                                        if (activity.isFinishing()) {
                                            return;
                                        }
                                        if (activity.isDestroyed()) {
                                            return;
                                        }
                                        CloudShareDialog shareDialog = new CloudShareDialog(activity, shareToTimeLine, addPreviewParam, musicUrlParams);
                                        shareDialog.show();
                                        shareDialog.setMomentShareInfo(momentShareInfo);
                                        shareDialog.setTemplateID(templeteID);
                                        shareDialog.shareImages(list, false);
                                        shareDialog.setTitle(note);
                                    }
                                });
                            }
                        } else {
                            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.auth_fail), ToastUtils.TipType.TYPE_ORANGE);
                        }
                    }
                });
                // Returning here keeps the direct dialog below from opening as well when auth is
                // under way.
                return;
            }
        }
        // Reached when an account is present or was just restored. In this path the dialog is
        // shown and shareImages runs before setTemplateID and setTitle.
        if (null != activity && !activity.isFinishing()) {
            CloudShareDialog shareDialog = new CloudShareDialog(activity, shareToTimeLine, addPreviewParam, musicUrlParams);
            shareDialog.show();
            shareDialog.setMomentShareInfo(momentShareInfo);
            shareDialog.shareImages(list, false);
            shareDialog.setTemplateID(templeteID);
            shareDialog.setTitle(note);
            // Only this direct path raises PhotoShareAndProcessActivity.hasShared; the auth
            // callback path above does not.
            PhotoShareAndProcessActivity.hasShared = true;
        }
    }

    /**
     * Cloud share that goes through ensureCloudLogin. Once logged in, it opens a CloudShareDialog
     * built with a trailing true argument, and sets the title before shareImages.
     */
    private static void shareCloudWithAuth(final Activity activity, final ArrayList<? extends AbsImageInfo> list,
                                           final boolean shareToTimeLine, final boolean addPreviewParam, final String note, final int templeteID, final ShareInfo momentShareInfo, final MusicDataManager.MusicUrlParams musicUrlParams) {
        // The callback may run synchronously on the caller's thread when an account is already
        // present, or later after WeChat auth.
        ensureCloudLogin(new AuthCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    if (null != activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.isFinishing()) {
                                    return;
                                }
                                if (activity.isDestroyed()) {
                                    return;
                                }
                                // The extra true argument is the only difference in how the dialog
                                // is built compared with shareToCloud.
                                CloudShareDialog shareDialog = new CloudShareDialog(activity, shareToTimeLine, addPreviewParam, musicUrlParams, true);
                                shareDialog.show();
                                shareDialog.setMomentShareInfo(momentShareInfo);
                                shareDialog.setTemplateID(templeteID);
                                shareDialog.setTitle(note);
                                shareDialog.shareImages(list, false);
                            }
                        });
                    }
                } else {
                    // The auth failure tip is posted to the activity's UI thread because the
                    // callback thread is not known.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.auth_fail), ToastUtils.TipType.TYPE_ORANGE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Cloud link share that reports back through a CloudShareListener. It uses ensureCloudLogin
     * and the dialog constructor that takes the source and type list.
     */
    private static void shareCloudWithListener(final Activity activity, final ArrayList<? extends AbsImageInfo> list,
                                               final boolean shareToTimeLine, final int from, final String srcName,
                                               final ArrayList<Integer> ndTypeList, final int templeteID, final int actionId, final MusicDataManager.MusicUrlParams musicUrlParams, CloudShareDialog.CloudShareListener cloudShareListener) {
        ensureCloudLogin(new AuthCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    if (null != activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.isFinishing()) {
                                    return;
                                }
                                if (activity.isDestroyed()) {
                                    return;
                                }
                                // templeteID goes to the constructor, while actionId is passed to
                                // setTemplateID.
                                CloudShareDialog shareDialog = new CloudShareDialog(activity, shareToTimeLine, from, srcName, ndTypeList, templeteID, musicUrlParams);
                                shareDialog.setTemplateID(actionId);
                                shareDialog.show();
                                // The listener is attached before shareImages(list, true) starts,
                                // so early events from the dialog can reach it.
                                shareDialog.setCloudShareListener(cloudShareListener);
                                shareDialog.shareImages(list, true);
                            }
                        });
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.auth_fail), ToastUtils.TipType.TYPE_ORANGE);
                            // On auth failure, the tip is shown and the listener gets onError. In
                            // the success path the dialog handles reporting.
                            if (null != cloudShareListener) {
                                cloudShareListener.onError();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only forwards to shareToCloud. It is the entry point shareToQqWithSizeCheck uses.
     */
    private static void shareCloudDirect(final Activity activity, final ArrayList<? extends AbsImageInfo> list,
                                         final boolean shareToTimeLine, final boolean addPreviewParam, final String note, final int templeteID, final ShareInfo momentShareInfo, final MusicDataManager.MusicUrlParams musicUrlParams) {
        shareToCloud(activity, list, shareToTimeLine, addPreviewParam, note, templeteID, momentShareInfo, musicUrlParams);
    }

    /**
     * 确保已登录，未登录时先尝试复用已保存的账号信息，不完整则发起微信授权
     */
    private static void ensureCloudLogin(final AuthCallback callback) {
        // Calls callback.onResult(true) at once when AccountCache is logged in, or when a complete
        // saved account can be copied into it. Otherwise it reports the result of WeChat auth
        // later. A null callback is allowed.
        AccountCache accountCache = AccountCache.getInstance();
        boolean isWxLoginValid = false;
        if (!accountCache.isLoggedIn()) {
            AccountInfoManager manager = AccountInfoManager.getInstance();
            isWxLoginValid = false;
            if (manager.isLoggedIn()) {
                String openId = manager.getOpenId();
                String accessToken = manager.getTouchSetUp();
                String qqOpenId = manager.getQqOpenId();
                String qqAccessToken = manager.getQqToken();
                String nickName = manager.getNickname();
                String avatar = manager.getHeadUrl();
                // The same six-field completeness rule as in shareToCloud. If one field is empty,
                // auth starts instead.
                if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(qqOpenId)
                        && !TextUtils.isEmpty(qqAccessToken) && !TextUtils.isEmpty(avatar) && !TextUtils.isEmpty(nickName)) {
                    accountCache.setQqAccessToken(qqAccessToken);
                    accountCache.setAccessToken(accessToken);
                    accountCache.setOpenId(openId);
                    accountCache.setPayOpenId(qqOpenId);
                    accountCache.setHeadUrl(avatar);
                    accountCache.setAccountName(nickName);
                    isWxLoginValid = true;
                } else {
                    isWxLoginValid = false;
                }
            }

            if (!isWxLoginValid) {
                // Passes the auth result through unchanged; success here means only that auth
                // finished successfully.
                WechatManager.getInstance().startAuth(new WechatManager.LoginCallback() {
                    @Override
                    public void onResult(final boolean success) {
                        if (null != callback) {
                            callback.onResult(success);
                        }
                    }
                });
            } else {
                // A restored saved account counts as success without any network call.
                if (null != callback) {
                    callback.onResult(true);
                }
            }
        } else {
            // The fast path for an account already in AccountCache.
            if (null != callback) {
                callback.onResult(true);
            }
        }
    }


    /**
     * 收集分享数据集, 针对于云图，分享需要获取URI, 转为分享的uri， 分享出去会保存联网下载出来。下载之后，同时会有本地缓存。
     */
    public static ArrayList<Uri> collectShareUris(ArrayList<? extends AbsImageInfo> list, Activity activity) {

        // Maps each item to a file URI in this order: an existing local file first, then a
        // downloaded copy for cloud items. Downloads block, so callers here run this on a pool
        // thread.
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<AbsImageInfo> cloudShare = null;
        for (AbsImageInfo info : list) {
            // An item whose local path exists is used as is, even if it is also a cloud item,
            // which avoids a download.
            if (!TextUtils.isEmpty(info.path)) {
                File file = new File(info.path);
                if (file.exists()) {
                    uris.add(Uri.fromFile(file));
                    continue;
                }
            }
            // Cloud items with no local copy are downloaded into the share cache dir. The URI is
            // added only if the cache file exists afterwards, so a failed download simply drops
            // the item.
            if (info.isCloud()) {
                // 云图，需要下载
                String newPath = downloadCloudImage((CloudImageInfo) info);
                File file = new File(newPath);
                if (file.exists()) {
                    uris.add(Uri.fromFile(file));
                }
            } else {
                // Non-cloud items with no existing local file get no URI.
                if (cloudShare == null) {
                    cloudShare = new ArrayList<>();
                }
                cloudShare.add(info);
            }
        }
        // The list keeps input order but can have fewer entries than the input, even zero.
        return uris;
    }

    /**
     * Finds the list item that collectShareUris resolved to the given uri, or the first item.
     */
    private static AbsImageInfo findSharedItem(ArrayList<? extends AbsImageInfo> list, Uri uri) {
        // Checks each item in order against the URI in two ways: by its local path, or for cloud
        // items by the cache file downloadCloudImage would write. The first match wins.
        for (AbsImageInfo info : list) {
            if (!TextUtils.isEmpty(info.path) && Uri.fromFile(new File(info.path)).equals(uri)) {
                return info;
            }
            if (info.isCloud()) {
                CloudImageInfo cloudInfo = (CloudImageInfo) info;
                // This must build the same name as downloadCloudImage, from hashCode of
                // getLocalPath plus displayName plus ".jpg". If either formula changes alone,
                // cloud GIFs and videos would no longer be matched here.
                File cacheFile = new File(new File(ShareFileUtil.getShareCacheDir(AppContextHolder.context)),
                        cloudInfo.getLocalPath().hashCode() + cloudInfo.displayName + ".jpg");
                if (Uri.fromFile(cacheFile).equals(uri)) {
                    return info;
                }
            }
        }
        // With no match, the first item is returned, so the list must not be empty. Callers reach
        // this only after exactly one URI resolved.
        return list.get(0);
    }

    /**
     * 下载云图，并同时有持久缓存
     */
    public static String downloadCloudImage(CloudImageInfo imageInfo) {
        // Creates the share cache directory on first use, so the cache file can be created or
        // renamed into it.
        File file = new File(ShareFileUtil.getShareCacheDir(AppContextHolder.context));
        if (!file.exists()) {
            file.mkdirs();
        }
        // 有个分享缓存文件栏，存放在此。

        File cacheFile = new File(file, imageInfo.getLocalPath().hashCode() + imageInfo.displayName + ".jpg");
        // The cache name is the hashCode of getLocalPath, then displayName, then ".jpg". Example:
        // hash 42 with displayName "a.png" gives "42a.png.jpg". An existing file is reused without
        // a download.
        if (cacheFile.exists()) {
            return cacheFile.getPath();
        } else {
            try {
                Context context = AppContextHolder.context;
                // Loads at screen width and height with the PREVIEW size and the item's sign type,
                // so the cached copy is a preview-sized file, not the original.
                ImageLoadKey key = new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getLocalPath(), ScreenUtils.getScreenWidth(context),
                        ScreenUtils.getScreenHeight(context), imageInfo.getDisplayName(),
                        PhotoSignSet.PhotoSize.PREVIEW, CosDMConfig.getSignType(imageInfo));
                // submit().get() blocks the current thread until Glide finishes the download or
                // fails.
                File downFile = Glide.with(context).downloadOnly().load(key).submit().get();
                // Moving Glide's file is tried first. If renameTo fails (for example across file
                // systems), the bytes are copied instead, which leaves Glide's own file in place.
                if (!downFile.renameTo(cacheFile)) {
                    FileUtils.copyFile(downFile, cacheFile);
                }
                // After the download, the bytes are passed through ImageBytesUtils.decodeDmcBytes.
                // A non-null result replaces the file contents; null leaves the file as
                // downloaded.
                if (cacheFile.exists()) {
                    byte[] data = FileUtils.readFileBytes(cacheFile);
                    byte[] newData = ImageBytesUtils.decodeDmcBytes(data);
                    if (null != newData) {
                        FileUtils.writeBytesToFile(cacheFile, newData, false);
                    }
                }
            } catch (InterruptedException e) {
                // Errors are only logged. The method still returns the cache path, so callers must
                // check that the file exists.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The same path is returned on a hit, a success or a failure; only the existence of the
        // file shows which.
        return cacheFile.getPath();
    }

    /**
     * 小程序的微信api
     */
    private static IWXAPI getMiniProgramWxApi() {
        // Uses WechatManager.getAppIdForLogin and a third argument of true, where getWxApi uses
        // getAppId with no third argument. Mini-program requests need this variant.
        IWXAPI api = WXAPIFactory.createWXAPI(AppContextHolder.context, WechatManager.getAppIdForLogin(), true);
        api.registerApp(WechatManager.getAppIdForLogin());
        // A missing WeChat app gives a short toast and a null result. Callers treat null as
        // "already reported".
        if (!api.isWXAppInstalled()) {
            Toast.makeText(AppContextHolder.context, R.string.wx_login_first, Toast.LENGTH_SHORT).show();
            return null;
        }
        // WeChat versions whose reported support API is below this constant are turned away with
        // an "update first" toast.
        if (api.getWXAppSupportAPI() < 0x21020001) {
            Toast.makeText(AppContextHolder.context, R.string.wx_update_first, Toast.LENGTH_SHORT).show();
            return null;
        }
        return api;
    }

    /**
     * 微信api
     */
    private static IWXAPI getWxApi() {
        // Creates and registers a WeChat API handle on each call, then applies the same install
        // and version checks as getMiniProgramWxApi.
        IWXAPI api = WXAPIFactory.createWXAPI(AppContextHolder.context, WechatManager.getAppId());
        api.registerApp(WechatManager.getAppId());
        if (!api.isWXAppInstalled()) {
            Toast.makeText(AppContextHolder.context, R.string.wx_login_first, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (api.getWXAppSupportAPI() < 0x21020001) {
            Toast.makeText(AppContextHolder.context, R.string.wx_update_first, Toast.LENGTH_SHORT).show();
            return null;
        }
        return api;
    }

    /**
     * 调用微信的网页打开接口
     */
    public static void openWebview(String url) {
        // Asks WeChat to open the URL in its in-app web view. If WeChat is missing or too old,
        // this returns after getWxApi's toast.
        IWXAPI api = getWxApi();
        if (api == null) {
            return;
        }
        OpenWebview.Req req = new OpenWebview.Req();
        req.url = url;
        api.sendReq(req);
    }

    /**
     * 调微信打开小程序
     */
    public static boolean launchMiniProgram(String path, String username, int miniprogramType) {
        // Opens a mini program by its user name and path. False means either that
        // getMiniProgramWxApi refused (and showed a toast) or that sendReq failed.
        IWXAPI api = getMiniProgramWxApi();
        if (api == null) {
            return false;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username;
        req.path = path;
        req.miniprogramType = miniprogramType;
        return api.sendReq(req);
    }

    /**
     * 上报分享数据
     */
    public static void reportShareCount(int flag, int shareCount) {
        // Always records the per-target flag first. Then a count of 1 adds 80549, and a count
        // above 1 adds 80550 plus a sharePhotos count event. A count of 0 records only the flag.
        ReportFacade.addItem(flag);
        if (shareCount == 1) {
            //分享一张
            ReportFacade.addItem(80549);
        } else if (shareCount > 1) {
            ReportFacade.addItem(80550);
            BeaconReporter.reportCount("sharePhotos", shareCount);
        }
    }

    /**
     * Shares a link card (title, summary, target URL, image URL) to QQ through the QQ SDK. Install
     * and network checks use the app context rather than the activity.
     */
    public static boolean shareToQq(final Activity activity, final String shareUrl, final String imageUrl, final String title, final String summary) {
        if (!PackageUtils.isPackageInstalled(AppContextHolder.context, "com.tencent.mobileqq")) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.share_qq_not_installed), ToastUtils.TipType.TYPE_ORANGE);
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.context)) {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return false;
        }

        // The SDK call is queued on a pool thread. The method returns true once it is queued, so
        // the result never reflects what the user did in QQ.
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                // A new SDK instance is created for each share, from QQLoginManager.appId as a
                // string.
                Tencent tencent = Tencent.createInstance(String.valueOf(QQLoginManager.appId), activity);
                Bundle params = new Bundle();
                // The Bundle keys are the SDK's share parameters. The app name comes from the
                // app_name string resource.
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("targetUrl", shareUrl);
                params.putString("imageUrl", imageUrl);
                params.putString("appName", GalleryActionUtils.getStringRes(R.string.app_name));
                // All listener callbacks have empty bodies, so success, error and cancel are not
                // passed on to any caller.
                tencent.shareToQQ(activity, params, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                    }

                    @Override
                    public void onError(UiError uiError) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onWarning(int i) {

                    }
                });
            }
        });

        return true;
    }

    /**
     * Despite the name, the checks here are network, WeChat readiness and a non-empty list, and
     * the share goes to the cloud dialog through shareCloudDirect with the preview flag set.
     */
    public static void shareToQqWithSizeCheck(final Activity activity, ArrayList<? extends AbsImageInfo> list, boolean shareToTimeLine, String note) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (!ShareFileUtil.checkWechatReady())
            return;
        if (CollectionUtils.isCollectionEmpty(list))
            return;
        final ArrayList<? extends AbsImageInfo> finalList = list;

        // Counts items whose size field is at least 10485760. The count is shown in the warning
        // message.
        int bigCount = 0;
        for (AbsImageInfo info : list) {
            if (info.size >= 10485760L) {
                bigCount++;
            }
        }

        // If any item is that large, the user confirms first. The positive button is "cancel
        // share" and only dismisses. The negative button is "continue share" and runs the cloud
        // share with all items, including the large ones.
        if (bigCount > 0) {
            DialogParams params = new DialogParams(activity);
            params.title = GalleryActionUtils.getStringRes(R.string.wx_not_support_big_download);
            params.message = String.format(GalleryActionUtils.getStringRes(R.string.wx_not_support_big_download_msg), bigCount);
            params.positiveText = GalleryActionUtils.getStringRes(R.string.cancel_share);
            params.positiveListener = (dialog, which) -> {
                dialog.dismiss();
            };
            params.negativeText = GalleryActionUtils.getStringRes(R.string.continue_share);
            final boolean finalShareToTimeLine = shareToTimeLine;
            params.negativeListener = (dialog, which) -> {
                // Uses finalList and finalShareToTimeLine so the lambda can capture them. Template
                // id 0, no moment info and no music params are passed.
                shareCloudDirect(activity, finalList, finalShareToTimeLine, true, note, 0,
                    null, null);
            };

            ButtonDialog shareDialog = new ButtonDialog(activity, params);
            shareDialog.show();
            // hasShared is set as soon as the warning opens, before the user picks either button.
            PhotoShareAndProcessActivity.hasShared = true;
        } else {
            // With no large items, the cloud share starts right away with the same fixed
            // arguments.
            shareCloudDirect(activity, list, shareToTimeLine, true, note, 0,
                null, null);
        }
    }

    /**
     * 分享小程序
     *
     * @param path      小程序页面路径
     * @param title     小程序标题
     * @param desc      小程序描述
     * @param url       网页链接，为空时使用默认地址
     * @param imgBitmap 小程序封面
     * @param userName  小程序原始id
     */
    public static boolean shareMiniProgram(String path, String title, String desc, String url,
                                           Bitmap imgBitmap, String userName) {
        // Builds a release-type mini program card and sends it to a WeChat chat session only.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        // A null or empty url is replaced by a fixed default page.
        miniProgramObj.webpageUrl = TextUtils.isEmpty(url) ? "https://www.qq.com" : url;
        miniProgramObj.userName = userName;     // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        // An empty title or description leaves the WXMediaMessage default in place instead of
        // setting an empty string.
        if (!TextUtils.isEmpty(title)) {
            msg.title = title;                    // 小程序消息title
        }
        if (!TextUtils.isEmpty(desc)) {
            msg.description = desc;               // 小程序消息desc
        }
        // With no cover bitmap, the launcher icon resource is decoded and used as the cover.
        if (imgBitmap == null) {
            imgBitmap = BitmapFactory.decodeResource(AppContextHolder.context.getResources(), R.mipmap.ic_launcher);
        }

        // The cover is compressed with the fixed limits given here. The API handle is fetched only
        // after this work, so if WeChat is unusable the message is built and then thrown away.
        msg.thumbData = ShareFileUtil.compressBitmap(imgBitmap, 0, 640, 512, 100, true,
                131072, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction name gets a timestamp added, so requests made one after another carry
        // different transaction strings.
        req.transaction = ShareFileUtil.appendTimestamp("miniProgram");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // A null handle means getMiniProgramWxApi has already shown a toast, and the method
        // returns false without sending.
        IWXAPI api = getMiniProgramWxApi();
        if (api != null) {
            return api.sendReq(req);
        }
        return false;
    }

    /**
     * Cloud share to WeChat through the auth-checked path. The dialog title comes from the
     * uploading_to_wechat string, and addPreviewParam is false.
     */
    public static void shareCloudToWeChat(Activity activity, ArrayList<? extends AbsImageInfo> list, boolean shareToTimeLine,
                                          int templeteID, ShareInfo momentShareInfo, MusicDataManager.MusicUrlParams musicUrlParams) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (!ShareFileUtil.checkWechatReady())
            return;
        if (CollectionUtils.isCollectionEmpty(list))
            return;
        shareCloudWithAuth(activity, list, shareToTimeLine, false, GalleryActionUtils.getStringRes(R.string.uploading_to_wechat), templeteID, momentShareInfo, musicUrlParams);
    }

    /**
     * Cloud link share to a WeChat friend: the same three checks, then shareCloudWithListener with
     * shareToTimeLine=false. The listener hears only auth failures from here.
     */
    public static void shareCloudLinkToFriend(Activity activity, ArrayList<? extends AbsImageInfo> list, int from, String srcName, ArrayList<Integer> imageIds, int templeteID, int actionId,MusicDataManager.MusicUrlParams musicParams, CloudShareDialog.CloudShareListener cloudShareListener) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (!ShareFileUtil.checkWechatReady())
            return;
        if (CollectionUtils.isCollectionEmpty(list))
            return;
        // imageIds is passed as the dialog's type list argument.
        shareCloudWithListener(activity, list, false, from, srcName, imageIds, templeteID, actionId, musicParams, cloudShareListener);
    }

    /**
     * Same as shareCloudLinkToFriend except that shareToTimeLine is true.
     */
    public static void shareCloudLinkToTimeline(Activity activity, ArrayList<? extends AbsImageInfo> list, int from, String srcName, ArrayList<Integer> imageIds, int templeteID, int actionId,MusicDataManager.MusicUrlParams musicParams, CloudShareDialog.CloudShareListener cloudShareListener) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (!ShareFileUtil.checkWechatReady())
            return;
        if (CollectionUtils.isCollectionEmpty(list))
            return;
        // An empty list or a failed check returns without calling the listener.
        shareCloudWithListener(activity, list, true, from, srcName, imageIds, templeteID, actionId, musicParams, cloudShareListener);
    }

    /**
     * 根据包名直接分享出去
     */
    public void shareToPackage(Activity activity, String packageName, String title, String text, String shareUrl,
                               String localPath, final ShareCallback callback) {
        // 如果没有指定包名，弹框
        if (TextUtils.isEmpty(packageName)) {
            // With no package name, the user picks a target from the dialog. Callback results then
            // come from the picked item's handler.
            showShareDialog(activity, title, text, shareUrl, localPath, callback);
        } else if (packageName.equals("com.tencent.mm")) {
            // 微信要按特殊格式分享
            if (shareWebpageToWeChatByPath(AppContextHolder.context, false, title, text, localPath, shareUrl, false)) {
                // For WeChat, success only means the webpage request was handed to WeChat. The
                // thumbnail is read from localPath, and failure reports code -999.
                if (null != callback) {
                    callback.onSuccess();
                }
            } else if (null != callback) {
                callback.onError(-999);
            }
        } else {
            // Any other package is matched with an image/jpeg ACTION_SEND query limited to that
            // package.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.setPackage(packageName);
            List<ResolveInfo> actyities = null;
            // Activities are queried only once DeviceInfo2.hasAgreed() is true. Before that the
            // list stays null, and the "not installed" path below runs.
            if (DeviceInfo2.hasAgreed()) {
                actyities = PackageQuery.queryActivities(context, shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            }
            // When several activities of the package match, the first one is used.
            if (null != actyities && (actyities.size() > 0)) {
                shareToApp(actyities.get(0), title, text, shareUrl, localPath, callback);
            } else {
                // The tip is posted through AppManager's handler, so it shows on that handler's
                // thread whatever thread called this method.
                AppManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.not_install_app), ToastUtils.TipType.TYPE_ORANGE);
                    }
                });
                if (null != callback) {
                    // Code -100 means no matching activity was found (or the query was skipped).
                    // Code -999 means a WeChat or start failure.
                    callback.onError(-100);
                }
            }
        }
    }

    /**
     * Sends to one resolved activity by explicit component. The image is attached only when
     * localPath exists; the text is always set.
     */
    public void shareToApp(ResolveInfo resolveInfo, String title, String text, String shareUrl, String localPath, final ShareCallback callback) {
        String pkg = resolveInfo.activityInfo.packageName;
        String cls = resolveInfo.activityInfo.name;
        ComponentName cn = new ComponentName(pkg, cls);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(cn);
        // The subject is the generic share string, and the caller's title goes into EXTRA_TITLE.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share));
        intent.putExtra(Intent.EXTRA_TITLE, title);

        if (TextUtils.isEmpty(localPath) || !(new File(localPath).exists())) {
            // 没指定图片
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localPath)));
        }

        // Example: text "Look" with shareUrl "u" gives "Look 地址：u". An empty shareUrl leaves text
        // alone, and a null text with a URL becomes "null 地址：u".
        if (!TextUtils.isEmpty(shareUrl)) {
            intent.putExtra(Intent.EXTRA_TEXT, text + " 地址：" + shareUrl);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // onSuccess means only that startActivity did not throw. Any exception from starting
            // reports -999.
            context.startActivity(intent);
            if (null != callback) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            if (null != callback) {
                callback.onError(-999);
            }
        }
    }

    /**
     * Builds a picker from getShareItems. WeChat entries share a webpage, and other entries go to
     * shareToApp with the entry's ResolveInfo.
     */
    public void showShareDialog(Activity activity, String title, String text, String shareUrl, String localPath, final ShareCallback callback) {
        try {
            ShareListDialog shareDialog = new ShareListDialog(activity, getShareItems());
            shareDialog.setShareItemListener(new ShareListDialog.ShareItemListener() {
                @Override
                public void onShareItemSelected(ShareItem item) {
                    // Both WeChat entries share the same webpage; WeiXinTime sends it to the
                    // timeline scene.
                    if ((item.shareTarget == ShareTarget.WeiXinTime)
                        || (item.shareTarget == ShareTarget.WeiXinFriend)) {
                        if (shareWebpageToWeChatByPath(AppContextHolder.context, item.shareTarget == ShareTarget.WeiXinTime,
                                title, text, localPath, shareUrl, false)) {
                            if (null != callback) {
                                callback.onSuccess();
                            }
                        } else if (null != callback) {
                            callback.onError(-999);
                        }
                    } else {
                        shareToApp(item.resolveInfo, title, text, shareUrl, localPath, callback);
                    }
                }
            });
            // The dialog is pinned to the bottom of the screen at full width. If it has no window,
            // it is never shown and the callback is never called.
            Window shareWindow = shareDialog.getWindow();
            if (null != shareWindow) {
                WindowManager.LayoutParams wlp = shareWindow.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                shareWindow.setAttributes(wlp);
                shareDialog.show();
            }
        } catch (Exception e) {
            // Construction or show errors are only logged. The callback is not told.
            e.printStackTrace();
        }
    }

    /**
     * Lists the share targets installed for image/jpeg ACTION_SEND, in this fixed order: WeChat
     * friend, WeChat timeline, Qzone, Weibo composer, then the WBlog target. Returns an empty
     * list, never null, when nothing matches or the query is not yet allowed.
     */
    public List<ShareItem> getShareItems() {

        List<ShareItem> shareItemList = null;

        shareItemList = new ArrayList<>();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        List<ResolveInfo> activitys_Share = null;

        // Until DeviceInfo2.hasAgreed() is true, no query is made and the result is empty.
        if (DeviceInfo2.hasAgreed()) {
            activitys_Share = PackageQuery.queryActivities(context, share, PackageManager.MATCH_DEFAULT_ONLY);
        }

        if ((null == activitys_Share) || (activitys_Share.size() <= 0)) {
            // 手机上没有任何可以用来分享的程序
        } else {
            ShareItem shareItem_WeiXinFriend = null;
            ShareItem shareItem_WeiXinGroup = null;
            ShareItem shareItem_QQZone = null;
            ShareItem shareItem_Weibo = null;
            ShareItem shareItem_TBlog = null;

            // One slot per target. If a package has several matching activities, the last one seen
            // overwrites the slot.
            for (ResolveInfo resolveInfo : activitys_Share) {
                String packageName = resolveInfo.activityInfo.packageName;

                if ("com.tencent.WBlog".equalsIgnoreCase(packageName)) {
                    shareItem_TBlog
                            = new ShareItem(ShareTarget.TBlog, resolveInfo, "腾讯微博", R.mipmap.icon_share_ts);
                } else if ("com.qzone".equalsIgnoreCase(packageName)) {
                    shareItem_QQZone
                            = new ShareItem(ShareTarget.Qzone, resolveInfo, "QQ空间", R.mipmap.icon_share_qqzone);
                } else if ("com.sina.weibo".equalsIgnoreCase(packageName)
                        && resolveInfo.activityInfo.name.contains("composer")) {
                    shareItem_Weibo = new ShareItem(ShareTarget.Weibo, resolveInfo, "新浪微博", R.mipmap.icon_share_weibo);
                } else if ("com.tencent.mm".equalsIgnoreCase(packageName)) {
                    shareItem_WeiXinGroup
                            = new ShareItem(ShareTarget.WeiXinTime, resolveInfo, "微信朋友圈", R.mipmap.icon_share_wx_group);
                    shareItem_WeiXinFriend
                            = new ShareItem(ShareTarget.WeiXinFriend, resolveInfo, "微信好友", R.mipmap.icon_share_wx_friend);
                }
            }
            // The WeChat entries are also gated on the SDK's install and API-level checks, not
            // only on the package query.
            IWXAPI api = WXAPIFactory.createWXAPI(AppContextHolder.context, WechatManager.getAppId());
            // The friend entry needs both WeChat slots filled, an installed WeChat and a support
            // API level at or above the same constant used in getWxApi.
            if (null != shareItem_WeiXinFriend && null != shareItem_WeiXinGroup && api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 0x21020001) {
                shareItemList.add(shareItem_WeiXinFriend);
            }
            if (null != shareItem_WeiXinGroup && api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 0x21020001) {
                shareItemList.add(shareItem_WeiXinGroup);
            }
            // Qzone, Weibo and WBlog entries are added whenever their package matched; no SDK
            // check is made for them.
            if (null != shareItem_QQZone) {
                shareItemList.add(shareItem_QQZone);
            }
            if (null != shareItem_Weibo) {
                shareItemList.add(shareItem_Weibo);
            }
            if (null != shareItem_TBlog) {
                shareItemList.add(shareItem_TBlog);
            }

        }
        return shareItemList;
    }

    /**
     * Reports whether ensureCloudLogin ended with an account available. It may be called on the
     * caller's thread or on the auth callback's thread.
     */
    public abstract static class AuthCallback {
        public abstract void onResult(boolean success);
    }

    /**
     * Result of the instance share methods. The codes used here are -999 for a WeChat or start
     * failure and -100 for no matching activity.
     */
    public static interface ShareCallback {
        void onError(int code);

        void onSuccess();
    }

    /**
     * Target kinds for picker entries. getShareItems never creates QQ.
     */
    public enum ShareTarget {
        WeiXinTime, Qzone, Weibo, WeiXinFriend, TBlog, QQ
    }

    /**
     * An inner (non-static) class, so each item needs a ShareHelper instance. It ties a target
     * kind to the ResolveInfo used to start it and to the label and icon shown in the picker.
     */
    public class ShareItem {
        public ShareTarget shareTarget;
        public ResolveInfo resolveInfo;

        public String label;
        public int iconRes;

        public ShareItem(ShareTarget shareTarget, ResolveInfo resolveInfo, String label, int iconRes) {
            this.shareTarget = shareTarget;
            this.resolveInfo = resolveInfo;
            this.label = label;
            this.iconRes = iconRes;
        }
    }
}
