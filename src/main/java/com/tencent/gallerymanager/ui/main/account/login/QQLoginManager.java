/*
 * Entry point for QQ sign-in. It owns the Tencent SDK instance and one shared LoginListener,
 * starts the login and forwards activity results to the SDK. At the end of the listener chain it
 * builds the server login request and applies the response. On success, account and profile data
 * are saved into AccountInfoManager, storage info is queried and an EventMessage is posted; other
 * outcomes post different EventMessage codes.
 */
package com.tencent.gallerymanager.ui.main.account.login;

import BELNONOR.OpenQQLoginReq;
import BELNONOR.OpenQQLoginResp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.colorlog.ColorLogKt;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.cache.StorageInfoFetcher2;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.ProfileHolder;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.appinfo.AppInfoProvider;
import com.tencent.gallerymanager.prefs.IdentityHelper;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class QQLoginManager
{
    public static String logTag = "n";

    public static String appId = "YOUR_QQ_APP_ID";

    private static volatile QQLoginManager instance = null;
    /**
     * Package-private, like tencent, so the listener classes can build UnionInfo and UserInfo
     * requests with the same context and token.
     */
    Context context;
    Tencent tencent;
    /**
     * The same listener instance serves both login() and onActivityResult, so either path feeds
     * one chain.
     */
    private IUiListener loginListener = new LoginListener(this);

    private QQLoginManager(Context context) {
        this.context = AppInfoProvider.getContext(context);
    }

    /**
     * Every call takes the class lock, even after creation. initTencent runs under that lock, so
     * tencent is set before any caller receives the instance.
     */
    public static QQLoginManager getInstance() {
        synchronized (QQLoginManager.class) {
            if (instance == null) {
                instance = new QQLoginManager(AppContextHolder.appContext);
                instance.initTencent();
            }
        }
        return instance;
    }

    private void initTencent() {

        tencent = Tencent.createInstance(String.valueOf(appId), context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String msg = "-->onActivityResult " + requestCode + " resultCode=" + resultCode;
        // Only these two request codes are passed to the SDK; results for any other code are
        // ignored here.
        if (requestCode == 11101 ||
                requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    loginListener);
        }
    }


    public void login(Activity activity) {
        // The outcome arrives in loginListener, either directly or through onActivityResult.
        tencent.login(activity, "all", loginListener);
    }

    final OpenQQLoginReq buildLoginRequest(String openId, String openUnionId, String openKey, String guid,
            String nickName, String headUrl) {
        OpenQQLoginReq req = new OpenQQLoginReq();
        req.openQQOpenId = openId;
        req.openQQUnionId = openUnionId;
        req.openQQOpenKey = openKey;
        req.nickName =  nickName;
        //头像
        req.headUrl = headUrl;
        req.appId = "gallerym";
        req.lc = IdentityHelper.getIdentity();
        String imei = DeviceInfo2.getImei(AppContextHolder.appContext);
        // Null imei, guid and imsi values are replaced with empty strings, so these request fields
        // are never null.
        if (imei == null) {
            imei = "";
        }
        req.imei = imei;
        if (guid == null) {
            guid = "";
        }
        req.guid = guid;
        // The IMSI is read only when DeviceInfo2.hasAgreed() returns true; otherwise an empty
        // string is sent.
        String imsi = DeviceInfo2.hasAgreed() ? DeviceInfo2.getImsi(AppContextHolder.appContext) : "";
        if (imsi == null) {
            imsi = "";
        }
        req.imsi = imsi;

        // The flag is consumed here: it is copied into this request and then reset, so only the
        // next request after it is set carries 1.
        req.setAccountStatus = LoginPrompt.autoLoginDone ? 1 : 0;
        LoginPrompt.autoLoginDone = false;

        return req;
    }

    final void handleOpenQQLoginResp(OpenQQLoginResp rsp, String nickName, String headUrl, String openId, String openUnionId,
            String gender, String year, String openKey, String guid) {
        // A null response, for example a server call that returned nothing, is treated as a
        // failure and reported with -100004.
        if (rsp == null) {
            ColorLogKt.info(logTag, "handleOpenQQLoginResp null");
            EventBus.getDefault().post(new EventMessage(2));
            ReportFacade.addItem(80174);
            BeaconReporter.reportNewLoginResult(2, 6, -100004);
            return;
        }

        ColorLogKt.info(logTag, "handleOpenQQLoginResp result = " + rsp.result);
        // Result 0 saves the account. Result 8 posts event 7 carrying the account status date. Any
        // other value is reported as the error code.
        if (rsp.result == 0) {
            String str = "【LoginManager】handleOpenQQLoginResp QQ账号：" + rsp.UIN;
            // 保存登录信息
            AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
            accountInfoManager.setQqToken(rsp.loginkey);
            accountInfoManager.setQqLogin(Long.toString(rsp.UIN), 1);
            accountInfoManager.setOpenId(openId);
            accountInfoManager.setUnionId(openUnionId);
            accountInfoManager.setLoginType(7);
            accountInfoManager.setNickname(nickName);
            accountInfoManager.setGender(gender);
            accountInfoManager.setYear(year);
            accountInfoManager.setHeadUrl(headUrl);
            PaymentManager.getInstance().fetchPayConfig();
            //获取存储空间信息
            PMobileInfo mobileInfo = MobileInfoFactory.buildAccountMobileInfo(guid);
            AtomicInteger returnCode = new AtomicInteger(0);
            // returnCode is an out-parameter filled by the call. The profile is applied only when
            // a holder comes back and the code is still 0.
            ProfileHolder profileHolder = StorageInfoFetcher2.queryStorageInfo(mobileInfo, returnCode);
            if (profileHolder != null && returnCode.intValue() == 0) {
                accountInfoManager.updateFromProfile(profileHolder);
            }
            ColorLogKt.info(logTag, "handleOpenQQLoginResp TYPE_QUICK_LOGIN_SUCCESS openUnionId = " + openUnionId);
            // 发送登录成功事件
            EventBus.getDefault().post(new EventMessage(3));
            ReportFacade.addItem(80175);
            BeaconReporter.reportNewLoginResult(2, 6, 0);

        } else if (rsp.result == 8) {
            // This branch adds no report items, unlike the success and generic-failure branches.
            EventMessage eventMessage = new EventMessage(7);
            eventMessage.setData(rsp.accountStatusDateStr);
            EventBus.getDefault().post(eventMessage);
        } else {
            EventBus.getDefault().post(new EventMessage(2));
            ReportFacade.addItem(80174);
            BeaconReporter.reportNewLoginResult(2, 6, rsp.result);
        }
    }

}
