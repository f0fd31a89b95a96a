/*
 * Sends a payment jump to the VIP pay or storage page, first making sure the right account is
 * logged in. It compares the requested login type (1 for QQ, 2 for WeChat) and nickname with the
 * current login to pick needLoginType. A value of -1 means the current account already matches, so
 * the page opens at once. Otherwise it shows a login prompt that cannot be cancelled, logs out any
 * current account when login starts, and opens the page only if the new login matches the request.
 * A comeFrom of "1100" adds its own report items and a vipFrom tag.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class PaymentJumper2 extends JumpHandler {

    /**
     * Always returns true; the page may open now, later from the login callback, or not at all.
     */
    private boolean handleWeChatPayLogin(final Activity activity, JumpParams jumpParams) {
        PrefStore.getInstance().putBooleanValue("", false);
        int loginType = jumpParams.getInt("logintype", 0);
        String openId = jumpParams.getString("", "");
        String nickName = jumpParams.getString("nickname", "");
        String str = "loginType = " + loginType + "" + openId + ", nickname = " + nickName;
        final boolean isComeFromWechatCleanPay = "1100".equals(jumpParams.comeFrom);
        String str2 = "isComeFromWechatCleanPay = " + isComeFromWechatCleanPay;

        // -1 skips the prompt, while 1 and 2 are passed to the prompt as the login type. It stays
        // 0 only when nobody is logged in and logintype is neither 1 nor 2.
        int needLoginType = 0;
        boolean qqLoggedIn = AccountInfoManager.getInstance().isQqLoggedIn();
        boolean wxLoggedIn = AccountInfoManager.getInstance().isWxLoggedIn();

        // With QQ logged in, any requested type other than 1 asks for WeChat. A type 1 request
        // with an empty or different nickname asks for QQ again. Example: QQ logged in as "A" with
        // logintype 1 and nickname "A" gives -1.
        if (qqLoggedIn) {
            if (loginType != 1) {
                needLoginType = 2;
            } else if (TextUtils.isEmpty(nickName) || !AccountInfoManager.getInstance().getNickname().equals(nickName)) {
                needLoginType = 1;
            } else {
                needLoginType = -1;
            }
        } else if (wxLoggedIn) {
            if (loginType == 1) {
                needLoginType = 1;
            } else if (TextUtils.isEmpty(nickName) || !AccountInfoManager.getInstance().getNickname().equals(nickName)) {
                needLoginType = 2;
            } else {
                needLoginType = -1;
            }
        } else {
            if (loginType == 1) {
                needLoginType = 1;
            } else if (loginType == 2) {
                needLoginType = 2;
            }
        }
        String str3 = "needLoginType = " + needLoginType;

        // The current account already matches, so the page opens without any prompt.
        if (needLoginType == -1) {
            if (isComeFromWechatCleanPay) {
                final String vipFrom = "plugin_wechat_clean_pay";
                GalleryActionUtils.openVipPayOrStorage(activity, vipFrom);
                ReportFacade.addItem(83675);

            } else {
                GalleryActionUtils.openVipPayOrStorage(activity, "");
            }
            return true;
        }

        // 83673 counts a wechat-clean-pay jump that arrives with no account logged in.
        if (!AccountInfoManager.getInstance().isLoggedIn() && isComeFromWechatCleanPay) {
            ReportFacade.addItem(83673);
        }

        LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
        loginPrompt.setTips("请保证和手机管家登录的是同", "一账号，QQ和微信信息互不相通");
        loginPrompt.setCancelable(false);
        final String nickNameTemp = nickName;
        final int loginTypeTemp = loginType;
        loginPrompt.setDisplayType(LoginPrompt.DisplayType.TYPE_GOLD_VIEW);
        loginPrompt.showWithType(new LoginCallback() {

            @Override
            public void onLoginStarted() {
                super.onLoginStarted();
                // 已登录时先退出当前账号
                if (AccountInfoManager.getInstance().isLoggedIn()) {
                    AccountInfoManager.getInstance().logout(null);
                }
            }

            @Override
            public void onLoginResult(boolean success) {
                // These checks stop the flow unless the requested account type (1 = QQ, 2 =
                // WeChat) is now logged in. When loginTypeTemp is neither, both checks pass.
                if (loginTypeTemp == 1 && !AccountInfoManager.getInstance().isQqLoggedIn()) {
                    return;
                }
                if (loginTypeTemp == 2 && !AccountInfoManager.getInstance().isWxLoggedIn()) {
                    return;
                }

                // 登录的账号与要求的昵称不一致时不继续
                if (AccountInfoManager.getInstance().getNickname() != null && !AccountInfoManager.getInstance().getNickname().equals(nickNameTemp)) {
                    return;
                }
                // 83674 records a completed login before the page opens with the wechat-clean-pay
                // tag.
                if (isComeFromWechatCleanPay) {
                    ReportFacade.addItem(83674);
                    final String vipFrom = "plugin_wechat_clean_pay";
                    GalleryActionUtils.openVipPayOrStorage(activity, vipFrom);
                    ReportFacade.addItem(83675);
                } else {
                    GalleryActionUtils.openVipPayOrStorage(activity, "");
                }

            }
        }, needLoginType, LoginPrompt.DisplayType.TYPE_GOLD_VIEW);

        return true;
    }

    @Override
    public void handle(Activity activity, JumpParams jumpParams) {
        jumpToMain(activity, jumpParams);
        handleWeChatPayLogin(activity, jumpParams);
    }

    @Override
    public String getName() {
        return "PIPaymentJumper";
    }
}
