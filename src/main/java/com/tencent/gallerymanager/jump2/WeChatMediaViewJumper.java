/*
 * Opens the WeChat media view page with a login type worked out from the jump params and the
 * current account. needLoginType starts at -1. It becomes 1 or 2 when a QQ or WeChat login is
 * needed, and 0 when nobody is logged in and no known type was requested. It stays -1 when the
 * logged-in account already matches. The page is launched 500 ms later with that value; a report
 * parameter then records which case applied, and isnew selects the report items.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.wechatmedia.ui.view.WeChatMediaViewActivity;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import kotlin.jvm.internal.Ref;

public final class WeChatMediaViewJumper extends JumpHandler {
    /**
     * 根据当前登录状态计算需要的登录类型，并延迟打开微信媒体页
     */
    private final void openWithLoginState(Activity activity, JumpParams jumpParams) {
        // Every param is null when jumpParams is null. A null loginType matches no branch, so
        // needLoginType ends as 0 with nobody logged in and stays -1 otherwise.
        String comeFrom = jumpParams != null ? jumpParams.comeFrom : null;
        Integer loginType = jumpParams != null ? jumpParams.getInt("logintype", 0) : null;
        String openId = jumpParams != null ? jumpParams.getString("", "") : null;
        String nickname = jumpParams != null ? jumpParams.getString("nickname", "") : null;
        Integer tabType = jumpParams != null ? jumpParams.getInt("tabtype", 0) : null;
        Integer selectState = jumpParams != null ? jumpParams.getInt("selectstate", 0) : null;
        Integer isNew = jumpParams != null ? jumpParams.getInt("isnew", 0) : null;
        String newLog = "isnew :" + isNew;
        // A mutable holder so the anonymous Runnable below can read the value chosen here.
        Ref.IntRef needLoginType = new Ref.IntRef();
        needLoginType.element = -1;
        boolean qqLoggedIn = AccountInfoManager.getInstance().isQqLoggedIn();
        boolean wxLoggedIn = AccountInfoManager.getInstance().isWxLoggedIn();
        // With QQ logged in, a type 1 request skips login only when the nickname is non-empty and
        // equals the current one. A type 2 request needs WeChat, and any other type leaves -1.
        // Example: logintype 1 with an empty nickname gives 1.
        if (qqLoggedIn) {
            if (loginType != null && loginType == 1) {
                if (TextUtils.isEmpty(nickname)) {
                    needLoginType.element = 1;
                } else if (TextUtils.equals(AccountInfoManager.getInstance().getNickname(), nickname)) {
                    needLoginType.element = -1;
                } else {
                    needLoginType.element = 1;
                }
            } else if (loginType != null && loginType == 2) {
                needLoginType.element = 2;
            }
        } else if (wxLoggedIn) {
            if (loginType != null && loginType == 2) {
                if (TextUtils.isEmpty(nickname)) {
                    needLoginType.element = 2;
                } else if (TextUtils.equals(AccountInfoManager.getInstance().getNickname(), nickname)) {
                    needLoginType.element = -1;
                } else {
                    needLoginType.element = 2;
                }
            } else if (loginType != null && loginType == 1) {
                needLoginType.element = 1;
            }
        } else {
            if (loginType != null && loginType == 1) {
                needLoginType.element = 1;
            } else if (loginType != null && loginType == 2) {
                needLoginType.element = 2;
            } else {
                needLoginType.element = 0;
            }
        }
        String msg = "needLoginType = " + needLoginType.element + "" + openId + ", nickname = " + nickname + " tabType = " + tabType + " selectState = " +
                selectState;
        // new Handler() binds to the calling thread's Looper, so handle must run on a thread that
        // has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The page opens as new only when isnew is exactly 1; null or any other value
                // opens it as not new.
                WeChatMediaViewActivity.launchWithLoginType(activity, needLoginType.element, comeFrom, isNew != null && isNew == 1);
            }
        }, 500);

        // Parameter "0" means nobody was logged in, "1" means a login is needed, and "2" means the
        // account already matched (-1).
        if (needLoginType.element == 0) {
            ReportFacade.addParamValues(83745, "0");
        } else if (needLoginType.element != -1) {
            ReportFacade.addParamValues(83745, "1");
        } else {
            ReportFacade.addParamValues(83745, "2");
        }

        // Unlike the launch, which needs exactly 1, a null or any non-zero isnew takes the first
        // pair here, and only 0 takes the second. Example: isnew 2 opens the page as not new but
        // reports 83838 and 83830.
        if (isNew == null || isNew != 0) {
            ReportFacade.addItem(83838);
            ReportFacade.addItem(83830);
        } else {
            ReportFacade.addItem(83837);
            ReportFacade.addItem(83829);
        }
    }

    @Override
    protected void handle(Activity activity, JumpParams jumpParams) {
        jumpToMain(activity, jumpParams);
        openWithLoginState(activity, jumpParams);
    }

    @Override
    public String getName() {
        return "wechatmediaview";
    }
}
