/*
 * Wraps the WeChat Open SDK for login and sharing, holding one shared IWXAPI handle in a lazily
 * created singleton. Login has two paths. On the first, onWechatResponse passes an auth response
 * through handleAuthResp and handleLoginResp to a background task; that task fetches a guid, sends
 * a WXLoginReq and handles the reply in handleWxLoginResp, which posts NamedStatusEvent values and
 * saves the account into AccountInfoManager. On the second, login or startAuth stores a
 * LoginCallback, and onAuthResponse leads to sendLoginRequest, which fills AccountCache and
 * reports to that callback. The share methods each build a WXMediaMessage, pick a chat or timeline
 * scene, and return the result of sendReq.
 */
package com.tencent.gallerymanager.wechat;

import BELNONOR.WXLoginReq;
import BELNONOR.WXLoginResp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import app.colorlog.ColorLogKt;
import common.foundation.network.config.CommonConfig;
import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.HttpRequestBuilder;
import common.foundation.network.http.builder.MultipartParams;
import common.foundation.platform.app.base.context.AppContextHolder;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.cloud.cache.StorageInfoFetcher2;
import com.tencent.gallerymanager.event2.NamedStatusEvent;
import com.tencent.gallerymanager.event2.ProgressEvent;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.net.response.SharkRespData;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.ProfileHolder;
import com.tencent.gallerymanager.prefs.IdentityHelper;
import com.tencent.gallerymanager.prefs.WebUrls;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountCache;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.QQLoginManager;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 微信相关管理类
 * 1、统一微信的登录分享的接口
 * 2、保存和分发微信事件
 */

public class WechatManager {
    /**
     * Created and read only inside the class lock in getInstance, so callers never see a
     * half-built manager.
     */
    private static volatile WechatManager instance;
    /**
     * Created and registered once, in initWxApi; every share, auth and install check goes through
     * this handle.
     */
    private IWXAPI wxApi;
    // 微信登录回调
    private WechatManager.LoginCallback callback;

    /**
     * Every call takes the class lock, and initWxApi runs inside that lock, so wxApi is registered
     * before any caller gets the instance back.
     */
    public static WechatManager getInstance() {
        synchronized (WechatManager.class) {
            if (instance == null) {
                instance = new WechatManager();
                instance.initWxApi();
            }
        }
        return instance;
    }

    /**
     * Builds the login request from the auth code and guid; device fields never stay null, because
     * each one falls back to an empty string.
     */
    private WXLoginReq buildLoginReq(String authCode, String guid) {
        WXLoginReq wxLoginReq = new WXLoginReq();
        wxLoginReq.authCode = authCode;
        wxLoginReq.appId = "gallerym";
        //登录渠道
        wxLoginReq.lc = IdentityHelper.getIdentity();
        //imei码
        wxLoginReq.imei = DeviceInfo2.getImei(AppContextHolder.context);
        // DeviceInfo2 may return null, and null becomes an empty string here so the request fields
        // are always set.
        wxLoginReq.imei = wxLoginReq.imei == null ? "" : wxLoginReq.imei;

        //imsi码
        wxLoginReq.imsi = DeviceInfo2.hasAgreed() ? DeviceInfo2.getImsi(AppContextHolder.context) : "";
        // The imsi is read only after DeviceInfo2.hasAgreed() returns true; otherwise it stays
        // empty.
        wxLoginReq.imsi = wxLoginReq.imsi == null ? "" : wxLoginReq.imsi;
        //guid
        wxLoginReq.guid = guid != null ? guid : "";
        // setAccountStatus is 1 only when LoginPrompt.autoLoginDone was set, and the flag is then
        // cleared, so it applies to one request only; the next request sends 0 unless the flag is
        // set again.
        wxLoginReq.setAccountStatus = 0;
        //是否退户
        if (LoginPrompt.autoLoginDone) {
            wxLoginReq.setAccountStatus = 1;
        }

        //重置
        LoginPrompt.autoLoginDone = false;
        return wxLoginReq;
    }

    /**
     * Starts the WeChat launcher activity by its explicit component. Any exception, such as the
     * activity not being found, shows the not-installed tip instead of crashing.
     */
    public static void launchWechat(Activity mActivity) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            // 处理异常
            ToastUtils.showTopTipByRes(R.string.share_wechat_no_install, ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    /**
     * Turns the auth result into a NamedStatusEvent status and report items. Denied posts 2,
     * cancel posts 1, and any other failure posts 0. Only ERR_OK goes on to the login exchange.
     */
    private void handleAuthResp(SendAuth.Resp resp) {
        ColorLogKt.info(QQLoginManager.logTag, "handleLoginResp resp = " + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 授权用户拒绝登录
                EventBus.getDefault().post(new NamedStatusEvent(2));
                ReportFacade.addItem(80147);
                BeaconReporter.reportLoginResult(0, resp.errCode);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 用户取消登录
                EventBus.getDefault().post(new NamedStatusEvent(1));
                ReportFacade.addItem(80148);
                BeaconReporter.reportLoginResult(0, resp.errCode);
                break;
            // On success the state must equal the value set in startAuth and startWechatLogin; a
            // null or different state is reported with its own code, -100001, and treated as a
            // failure.
            case BaseResp.ErrCode.ERR_OK:
                // 授权成功，校验回调的state
                if (resp.state != null && resp.state.equals("mqqgallery_auth")) {
                    handleLoginResp(resp);
                } else {
                    EventBus.getDefault().post(new NamedStatusEvent(0));
                    ReportFacade.addItem(80147);
                    //回调state校验失败
                    BeaconReporter.reportLoginResult(0, -100001);
                }
                break;
            // Any error code not listed above, for example a send or version error, ends in the
            // generic failure status 0.
            default:
                EventBus.getDefault().post(new NamedStatusEvent(0));
                ReportFacade.addItem(80147);
                BeaconReporter.reportLoginResult(0, resp.errCode);
                break;
        }
    }

    /**
     * An empty auth code fails at once with code -100002. Otherwise status 5 is posted, and the
     * blocking guid fetch and login send move to the thread pool.
     */
    private void handleLoginResp(SendAuth.Resp resp) {

        if (TextUtils.isEmpty(resp.code)) {
            ColorLogKt.info(QQLoginManager.logTag, "handleLoginResp resp.code = null");
            EventBus.getDefault().post(new NamedStatusEvent(0));
            ReportFacade.addItem(80147);
            BeaconReporter.reportLoginResult(0, -100002);
            return;
        }
        ColorLogKt.info(QQLoginManager.logTag, "handleLoginResp LOGIN_START");
        EventBus.getDefault().post(new NamedStatusEvent(5));
        // sendDataForResult in onGuidLogin blocks until it has a result, so this runs on a pool
        // thread and not on the thread that delivered the response.
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> fetchGuidAndLogin(resp));
    }

    /**
     * Maps a share result to a ProgressEvent: 2 for denied, 1 for cancelled and 0 for success. Any
     * other code posts nothing, so listeners get no event for it.
     */
    private void handleShareResp(SendMessageToWX.Resp resp) {

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                EventBus.getDefault().post(new ProgressEvent(2));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventBus.getDefault().post(new ProgressEvent(1));
                break;
            case BaseResp.ErrCode.ERR_OK:
                EventBus.getDefault().post(new ProgressEvent(0));
                break;
            default:
                break;
        }
    }

    /**
     * Fills AccountCache only when the reply exists and its result is 0. In every case the stored
     * callback, if any, gets true or false exactly once.
     */
    private void saveLoginInfo(WXLoginResp wxLoginResp) {

        boolean success = false;
        if (wxLoginResp != null && wxLoginResp.result == 0) {
            AccountCache accountCache = AccountCache.getInstance();
            accountCache.setAccessToken(wxLoginResp.loginkey);
            accountCache.setOpenId(wxLoginResp.openId);
            accountCache.setUnionId(Long.toString(wxLoginResp.UIN));
            accountCache.setPayOpenId(wxLoginResp.productOpenId);
            accountCache.setAccountName(wxLoginResp.nickName);
            accountCache.setHeadUrl(wxLoginResp.headUrl);
            success = true;
        }

        // The callback is told false both for a null reply and for a nonzero result.
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * Runs on the pool thread started in handleLoginResp. A null reply posts 4 with code -100004;
     * result 0 saves the account; result 8 posts 6; any other result posts 4 with that result as
     * the report code.
     */
    private void handleWxLoginResp(WXLoginResp wxLoginResp, String guid) {

        if (wxLoginResp == null) {
            ColorLogKt.info(QQLoginManager.logTag, "handleWXLoginResp LOGIN_FAILED wxLoginResp null");
            EventBus.getDefault().post(new NamedStatusEvent(4));
            ReportFacade.addItem(80147);
            BeaconReporter.reportLoginResult(0, -100004);
            return;
        }
        ColorLogKt.info(QQLoginManager.logTag, "handleWXLoginResp wxLoginResp.result = " + wxLoginResp.result);
        switch (wxLoginResp.result) {
            case 0:
                ReportFacade.addItem(80118);
                AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
                // Result 0 stores the login key, the ids, the nickname and the head URL in
                // AccountInfoManager, which login() reads back later to restore AccountCache
                // without going through OAuth again.
                accountInfoManager.setTouchSetUp(wxLoginResp.loginkey);
                accountInfoManager.setWxOpenId(wxLoginResp.openId);
                accountInfoManager.setNickname(wxLoginResp.nickName);
                accountInfoManager.setAccountPhone(wxLoginResp.headUrl);
                accountInfoManager.setLoginState(Long.toString(wxLoginResp.UIN), 7);
                accountInfoManager.setTouchSetTp(wxLoginResp.loginType);
                //payOpenId
                accountInfoManager.setQqOpenId(wxLoginResp.productOpenId);
                //账号登录成功后拉取一次支付信息
                PaymentManager.getInstance().fetchPayConfig();
                //拉取账号资料并更新
                PMobileInfo mobileInfo = MobileInfoFactory.buildAccountMobileInfo(guid);
                // queryStorageInfo writes its status into this holder. The profile is applied only
                // when a holder came back and the status is still 0.
                AtomicInteger resultCode = new AtomicInteger(0);
                ProfileHolder profileHolder = StorageInfoFetcher2.queryStorageInfo(mobileInfo, resultCode);
                if (profileHolder != null && resultCode.intValue() == 0) {
                    accountInfoManager.updateFromProfile(profileHolder);
                }
                // Success status 3 is posted only after the pay config request and the synchronous
                // profile query, so listeners see account data that is already filled in.
                ColorLogKt.info(QQLoginManager.logTag, "handleWXLoginResp LOGIN_SUCCESS");
                EventBus.getDefault().post(new NamedStatusEvent(3));
                BeaconReporter.reportLoginResult(0, 0);
                break;
            // Result 8 posts status 6 and carries the server's date string in the event name;
            // nothing is saved or reported for this case.
            case 8:
                //退户了
                NamedStatusEvent namedStatusEvent = new NamedStatusEvent(6);
                namedStatusEvent.name = wxLoginResp.accountStatusDateStr;
                EventBus.getDefault().post(namedStatusEvent);
                break;
            default:
                ColorLogKt.info(QQLoginManager.logTag, "handleWXLoginResp LOGIN_FAILED wxLoginResp.result = " + wxLoginResp.result);
                EventBus.getDefault().post(new NamedStatusEvent(4));
                ReportFacade.addItem(80147);
                BeaconReporter.reportLoginResult(0, wxLoginResp.result);
                break;
        }
    }


    /**
     * Creates the API handle with signature checking turned off (the third argument, false), then
     * registers the same app id that getAppId returns.
     */
    private void initWxApi() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(AppContextHolder.context, getAppId(), false);
        // 将该app注册到微信
        wxApi.registerApp(getAppId());

    }

    /**
     * 获取guid后用授权码登录
     */
    private void fetchGuidAndLogin(SendAuth.Resp resp) {
        ColorLogKt.info(QQLoginManager.logTag, "handleLoginResp run getGuidAsync");
        // The login request is built and sent only inside the guid callback, so the guid always
        // arrives before the send.
        SharkNetworkManager.getInstance().fetchGuid(guid -> onGuidLogin(resp, guid));
    }

    /**
     * Callback-based path: it fetches a guid first and then sends the code through
     * sendLoginRequest; it is started from onAuthResponse on a pool thread.
     */
    private void loginWithCode(String code) {
        SharkNetworkManager.getInstance().fetchGuid(guid -> sendLoginRequest(code, guid));
    }

    /**
     * Sends the same request type as onGuidLogin, but reports only to the callback: a transport
     * error gives false, and otherwise saveLoginInfo decides the result.
     */
    private void sendLoginRequest(String code, String guid) {
        WXLoginReq wxLoginReq = buildLoginReq(code, guid);
        SharkRespData respData = SharkSender.sendDataForResult(7522, wxLoginReq, new WXLoginResp());
        if (respData.errorCode == 0) {
            saveLoginInfo((WXLoginResp) respData.mRespData);
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Event-based path: a transport error (errorCode not 0) posts status 4 and reports that
     * errorCode; otherwise handleWxLoginResp reads the decoded reply.
     */
    private void onGuidLogin(SendAuth.Resp resp, String guid) {
        ColorLogKt.info(QQLoginManager.logTag, "handleLoginResp getGuidAsync onCallback guid = " + guid);
        WXLoginReq wxLoginReq = buildLoginReq(resp.code, guid);
        SharkRespData respData = SharkSender.sendDataForResult(7522, wxLoginReq, new WXLoginResp());
        if (respData.errorCode == 0) {
            ColorLogKt.info(QQLoginManager.logTag, "handleLoginResp wxLoginReq success");
            handleWxLoginResp((WXLoginResp) respData.mRespData, guid);
        } else {
            ColorLogKt.info(QQLoginManager.logTag, "handleLoginResp wxLoginReq error mSharkRetCode = " + respData.errorCode);
            EventBus.getDefault().post(new NamedStatusEvent(4));
            ReportFacade.addItem(80147);
            BeaconReporter.reportLoginResult(0, respData.errorCode);
        }
    }

    /**
     * ====================分享部分====================
     */

    /**
     * 分享为微信表情
     *
     * @param path  本地文件路径
     * @param isGif true表示gif
     * @return true表示成功
     */
    public boolean shareEmoji(String path, boolean isGif) {

        // Returns true only when sendReq accepted the request. Any missing file, failed upload,
        // bad JSON or null API handle returns false.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // A GIF is uploaded first and shared to the timeline as a webpage link to the uploaded
        // copy; any other image is copied to the share directory and sent to a chat as an emoji
        // object.
        if (isGif) {

            //先检查下文件的正确性
            File imageFile = new File(path);
            if (!imageFile.exists()) {
                return false;
            }
            //上传到服务器
            Response response = null;
            try {
                HttpRequestBuilder httpRequestBuilder = HttpClient.post();
                httpRequestBuilder.url(WebUrls.getUploadUrl());
                // The builder returned by HttpClient.post() is cast to MultipartParams so that the
                // file part and form fields can be added; the upload is a blocking execute() call.
                MultipartParams multipartParams = (MultipartParams) httpRequestBuilder;
                multipartParams.addFile("data", imageFile.getName(), imageFile);
                multipartParams.addParams("aid", "YOUR_UPLOAD_AID");
                multipartParams.headers(CommonConfig.getHeaders());
                response = multipartParams.build().execute();
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("result");
                    // The body must parse as JSON with result 0 and info.url. A missing key makes
                    // JSONObject throw, and the catch then returns false.
                    if (resultCode == 0) {
                        //代表上传成功
                        JSONObject infoJson = jsonObject.getJSONObject("info");
                        String url = infoJson.getString("url");

                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = GalleryActionUtils.getStringRes(R.string.my_emoji_to_be_hot);
                        msg.description = GalleryActionUtils.getStringRes(R.string.to_be_hot);

                        // The whole GIF file is decoded to serve as the thumbnail; setThumbImage
                        // turns it into the message's thumbData.
                        Bitmap thumb = BitmapFactory.decodeFile(path);
                        msg.setThumbImage(thumb);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = ShareFileUtil.appendTimestamp("gif");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        IWXAPI iwxapi = getWxApi();
                        if (iwxapi != null) {
                            return iwxapi.sendReq(req);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the response whether the share succeeded or threw, so the HTTP connection
                // is released; a failure while closing is only printed.
                try {
                    if (response != null && response.body() != null) {
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        } else {
            // The emoji is sent from the copy made by copyToShareDir, so an empty copy path or a
            // missing copied file ends the share early.
            String copyPath = ShareFileUtil.copyToShareDir(path);
            if (TextUtils.isEmpty(copyPath)) {
                return false;
            }
            //检查下文件的正确性
            File imageFile = new File(copyPath);
            if (!imageFile.exists()) {
                return false;
            }

            WXEmojiObject emoji = new WXEmojiObject();
            emoji.setEmojiPath(copyPath);

            // The thumbnail bytes come from compressFileToLimit on the copied file, with the
            // arguments 0, 300 and 70.
            WXMediaMessage msg = new WXMediaMessage(emoji);
            //生成缩略图
            byte[] thumbData = ShareFileUtil.compressFileToLimit(copyPath, 0, 300, 70);
            msg.thumbData = thumbData;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = ShareFileUtil.appendTimestamp("emoji");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            IWXAPI iwxapi = getWxApi();
            if (iwxapi != null) {
                return iwxapi.sendReq(req);
            }
        }
        return false;
    }

    /**
     * 分享页面地址到微信好友圈/朋友
     *
     * @param shareUrl    页面链接
     * @param isTimeline  true表示好友圈，false表示好友
     * @param thumbResId  图标Id
     * @param title       标题
     * @param description 描述
     * @return true表示成功
     */
    public boolean shareWebpageResId(String shareUrl, boolean isTimeline, int thumbResId, String title, String description) {
        // Returns false when WeChat is not installed or the link is empty; the thumbnail is
        // decoded from a drawable resource and compressed with the same settings as
        // shareWebpageBitmap.
        if (!isWxInstalled()) {
            return false;
        }
        if (TextUtils.isEmpty(shareUrl)) {
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(AppContextHolder.context.getResources(), thumbResId);
        msg.thumbData = ShareFileUtil.compressBitmapToLimit(thumb, 0, 300, 90, false, false);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = ShareFileUtil.appendTimestamp("webpage");
        req.message = msg;
        // isTimeline true chooses the timeline scene and false a chat; shareImage uses the
        // opposite flag, where true means chat.
        if (isTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        IWXAPI iwxapi = getWxApi();
        if (iwxapi != null) {
            return iwxapi.sendReq(req);
        }
        return false;
    }

    /**
     * 分享页面地址到微信好友圈/朋友
     *
     * @param shareUrl    页面链接
     * @param isTimeline  true表示好友圈，false表示好友
     * @param thumb       图标Bitmap
     * @param title       标题
     * @param description 描述
     * @return true表示成功
     */
    public boolean shareWebpageBitmap(String shareUrl, boolean isTimeline, Bitmap thumb,
                                      String title, String description) {
        // Same flow as shareWebpageResId, except that the caller supplies the thumbnail Bitmap
        // directly.
        if (!isWxInstalled()) {
            return false;
        }
        if (TextUtils.isEmpty(shareUrl)) {
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.thumbData = ShareFileUtil.compressBitmapToLimit(thumb, 0, 300, 90, false, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = ShareFileUtil.appendTimestamp("webpage");
        req.message = msg;
        if (isTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        IWXAPI iwxapi = getWxApi();
        if (iwxapi != null) {
            return iwxapi.sendReq(req);
        }
        return false;
    }

    /**
     * 分享页面地址到微信好友圈/朋友
     *
     * @param shareUrl    页面链接
     * @param isTimeline  true表示好友圈，false表示好友
     * @param imgUrl      网络图片地址
     * @param title       标题
     * @param description 描述
     * @return true表示成功
     */
    public boolean shareWebpageImageUrl(final String shareUrl, boolean isTimeline, String imgUrl,
                                        final String title, final String description) {
        // Each failure shows a toast posted through the app handler and returns false. The image
        // is loaded with a blocking Glide get(), which Glide refuses on the main thread, so this
        // must be called from a background thread.
        if (!isWxInstalled()) {
            AppManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.not_install_wx), 0);
                }
            });
            return false;
        }
        if (TextUtils.isEmpty(shareUrl)) {
            AppManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.link_null_retry), 0);
                }
            });
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        byte[] bytes;
        try {
            // Waits for Glide to download and decode the image; any error, including out of
            // memory, is caught as a Throwable below.
            Bitmap bitmap = Glide.with(AppContextHolder.context).asBitmap().load(imgUrl).submit().get();
            float maxSize = 200.0f;
            float h = bitmap.getHeight();
            float w = bitmap.getWidth();
            // The longer side is scaled down to 200 and the other side keeps the aspect ratio. For
            // example, 800x400 gives a ratio of 800/200 = 4, so the result is 200x100; a 150x120
            // image is left as it is.
            if (h > maxSize || w > maxSize) {
                if (h > w) {
                    float ratio = h / maxSize;
                    w = w / ratio;
                    h = h / ratio;
                } else {
                    float ratio = w / maxSize;
                    h = h / ratio;
                    w = w / ratio;
                }
                bitmap = ImageUtils.scaleBitmap(bitmap, (int) w, (int) h, false);
            }
            // The scaled bitmap is encoded as JPEG at quality 90 and used directly as thumbData,
            // without the size-limited compression used by the other webpage shares.
            bytes = ShareFileUtil.compressToJpeg(bitmap, 90);
        } catch (Throwable e) {
            AppManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.exception_occur_retry), 0);
                }
            });
            e.printStackTrace();
            return false;
        }

        msg.thumbData = bytes;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = ShareFileUtil.appendTimestamp("webpage");
        req.message = msg;
        if (isTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        IWXAPI iwxapi = getWxApi();
        if (iwxapi != null) {
            return iwxapi.sendReq(req);
        } else {
            // A null API handle shows the unknown-error toast and then falls through to return
            // false.
            AppManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.unknow_error_retry), 0);
                }
            });
        }
        return false;
    }


    //分享表情到快手
    public boolean shareToGifmaker(Context context, String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            File imageFile = new File(path);
            if (!imageFile.exists()) {
                return false;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.smile.gifmaker", "com.yxcorp.gifshow.activity.UriRouterActivity"));
            intent.setAction("android.intent.action.SEND");
            intent.setType("video/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = Uri.fromFile(imageFile);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 转发图片到微信好友/朋友圈
     *
     * @param path        图片地址
     * @param thumbResId  缩略图id
     * @param isChat      true表示好友，false表示朋友圈
     * @return true表示成功
     */
    public boolean shareImage(String path, int thumbResId, boolean isChat) {
        // Returns false for an empty path, a missing file, or a large image that cannot be
        // decoded; otherwise it returns whatever sendReq returns.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File imageFile = new File(path);
        if (!imageFile.exists()) {
            return false;
        }

        // Set only for files of at least 10 * 1024 * 1024 = 10,485,760 bytes. Those are decoded
        // scaled to fit the screen and passed as a bitmap; smaller files are passed by path.
        Bitmap largeBitmap = null;

        //WXImageObject 大图，用bitmap传递
        WXImageObject imageObject;
        //微信的图片只要小于10M，都可以进行上传
        if (imageFile.length() >= 10 * 1024 * 1024) {
            try {
                // Catches Throwable so that an out-of-memory error during the large decode turns
                // into a false return.
                largeBitmap = ImageUtils.decodeFileScaledToFit(path, thumbResId, ScreenUtils.getScreenWidth(AppContextHolder.context), ScreenUtils.getScreenHeight(AppContextHolder.context), false);
                if (largeBitmap == null) {
                    return false;
                }
                imageObject = new WXImageObject(largeBitmap);
            } catch (Throwable e) {
                e.printStackTrace();
                //可能是OOM 或者其他
                return false;
            }
        } else {
            imageObject = new WXImageObject();
            imageObject.setImagePath(path);
        }

        WXMediaMessage msg = new WXMediaMessage(imageObject);

        //如果之前生成过大图，可以直接用这个bitmap 进行压缩
        if (largeBitmap == null || largeBitmap.isRecycled()) {
            // With no decoded bitmap the thumbnail is compressed from the file; otherwise the
            // bitmap already in memory is reused, so the large file is not decoded a second time.
            byte[] bytes = ShareFileUtil.compressFileToLimit(path, thumbResId, 300, 90);
            msg.thumbData = bytes;
        } else {
            byte[] bytes = ShareFileUtil.compressBitmapToLimit(largeBitmap, thumbResId, 300, 90, false, false);
            msg.thumbData = bytes;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = ShareFileUtil.appendTimestamp("img");
        req.message = msg;
        if (isChat) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        IWXAPI iwxapi = getWxApi();
        if (iwxapi != null) {
            boolean result = iwxapi.sendReq(req);
            // The decoded bitmap is recycled only after sendReq has built and sent the request
            // from it.
            if (largeBitmap != null && !largeBitmap.isRecycled()) {
                largeBitmap.recycle();
            }
            return result;
        }
        return false;
    }


    /**
     * 分享视频到微信
     */
    public boolean shareVideoToWechat(Context context, String videoPath, boolean isChat) {
        // Starts WeChat's chat-share or timeline-share activity with a file Uri. It has no
        // try/catch, so an exception from startActivity reaches the caller, and it returns true
        // without any result from WeChat.
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        }
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            return false;
        }

        Intent intent = new Intent();
        if (isChat) {
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
        } else {
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
        }

        intent.setAction("android.intent.action.SEND");

        intent.setType("video/*");
        Uri uri = Uri.fromFile(videoFile);
        intent.putExtra("android.intent.extra.STREAM", uri);
        context.startActivity(intent);
        return true;
    }

    /**
     * ===============微信登录 部分==================
     */

    public void startAuth(LoginCallback callback) {
        // If checkWechatReady fails, the callback is told false at once. Otherwise an OAuth
        // request goes out and the callback waits for the response to arrive in onAuthResponse or
        // onWechatResponse.
        if (!ShareFileUtil.checkWechatReady()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        try {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // handleAuthResp accepts a successful response only when it carries this same state.
            req.state = "mqqgallery_auth";
            req.transaction = "au";
            wxApi.sendReq(req);
            // A null callback leaves any earlier stored callback in place.
            if (callback != null) {
                this.callback = callback;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true at once when AccountCache is already logged in, or when a complete WeChat login
     * saved in AccountInfoManager can be copied back into it; otherwise it starts OAuth.
     */
    public void login(LoginCallback callback) {
        boolean loginState = false;
        AccountCache accountCache = AccountCache.getInstance();
        if (accountCache.isLoggedIn()) {
            loginState = true;
        } else {
            AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
            if (accountInfoManager.isWxLoggedIn()) {
                // The saved values are copied into the cache only when all six are non-empty; one
                // empty value falls back to a new authorization.
                String openId = accountInfoManager.getWxOpenId();
                String touchSetUp = accountInfoManager.getTouchSetUp();
                String payOpenId = accountInfoManager.getQqOpenId();
                String unionId = accountInfoManager.getLoginAccount();
                String nickName = accountInfoManager.getNickname();
                String headUrl = accountInfoManager.getAccountPhone();

                //防止数据异常
                if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(touchSetUp) && !TextUtils.isEmpty(payOpenId)
                        && !TextUtils.isEmpty(unionId) && !TextUtils.isEmpty(headUrl) && !TextUtils.isEmpty(nickName)) {
                    loginState = true;
                    accountCache.setUnionId(unionId);
                    accountCache.setAccessToken(touchSetUp);
                    accountCache.setOpenId(openId);
                    accountCache.setPayOpenId(payOpenId);
                    accountCache.setHeadUrl(headUrl);
                    accountCache.setAccountName(nickName);
                }
            }
        }

        // On a cached login the callback is called synchronously here, on the caller's thread.
        if (loginState) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            // 需要登录走OAuth流程
            startAuth(callback);
        }
    }

    /**
     * Non-null once getInstance has returned, because initWxApi runs before the instance is handed
     * out.
     */
    public IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Used both to create and to register the API handle; getAppIdForLogin returns the same value.
     */
    public static String getAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    public static String getAppIdForLogin() {
        return "YOUR_WECHAT_APP_ID";
    }

    /**
     * Always true.
     */
    public boolean supportsLogin() {
        return true;
    }

    /**
     * Handles only SendAuth responses and looks at the code, not at errCode. An empty code tells
     * the callback false; a non-empty code starts loginWithCode on a pool thread.
     */
    public void onAuthResponse(BaseResp response) {
        try {
            if (response != null && SendAuth.Resp.class.isInstance(response)) {
                String code = ((SendAuth.Resp) response).code;
                if (TextUtils.isEmpty(code)) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                } else {
                    ThreadPoolManager.getInstance().submitLegacyCommon(() -> loginWithCode(code));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes auth responses to handleAuthResp and share responses to handleShareResp, and ignores
     * other response types. Exceptions are logged and swallowed.
     */
    public void onWechatResponse(BaseResp resp) {
        try {
            if (resp != null) {
                ColorLogKt.info(QQLoginManager.logTag, "handleWechatResp resp = " + resp.errCode);
                if (SendAuth.Resp.class.isInstance(resp)) {
                    handleAuthResp((SendAuth.Resp) resp);
                } else if (SendMessageToWX.Resp.class.isInstance(resp)) {
                    handleShareResp((SendMessageToWX.Resp) resp);
                }
            } else {
                // A null response gives the stored callback false but posts no status event.
                ColorLogKt.info(QQLoginManager.logTag, "handleWechatResp resp = null");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        } catch (Exception e) {
            ColorLogKt.error(QQLoginManager.logTag, "handleWechatResp e = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the SDK check is printed and treated as not installed.
     */
    public boolean isWxInstalled() {
        boolean ret = false;
        // 判断是否安装了微信APP
        try {
            ret = wxApi.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean isWxApiSupported() {
        // 判断微信支持的API版本
        try {
            int wxSdkVersion = wxApi.getWXAppSupportAPI();
            // Compares the API level reported by WeChat with a fixed minimum; an exception or a
            // lower level gives false.
            if (wxSdkVersion >= 553779201) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the same scope and state as startAuth, but with no transaction and no callback, so the
     * result arrives only through onWechatResponse and its events.
     */
    public void startWechatLogin() {
        try {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "mqqgallery_auth";
            wxApi.sendReq(req);
            ColorLogKt.info(QQLoginManager.logTag, "loginForWechat");
        } catch (Exception e) {
            e.printStackTrace();
            ColorLogKt.error(QQLoginManager.logTag, "loginForWechat e = " + e.getMessage());
        }
    }

    /**
     * Receives one success flag per login attempt, from login, startAuth, saveLoginInfo,
     * sendLoginRequest, onAuthResponse or onWechatResponse.
     */
    public interface LoginCallback {
        public void onResult(boolean result);
    }

}
