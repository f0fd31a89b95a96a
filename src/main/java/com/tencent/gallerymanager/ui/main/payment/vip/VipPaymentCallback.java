package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;

import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;

/**
 * Payment callbacks tied to one activity. onFail (no account) shows the login prompt with
 * LoginAccountCallback, and onSuccess (no token) shows it with RefreshAccountCallback; the service
 * page URL arrives through setLabel.
 */
public final class VipPaymentCallback implements app.privilege.manager.PrivilegeView {

    private final Activity activity;

    @Override
    public int getErrorCode() {
        return VipPlusManager.Companion.getVipAccountType();
    }

    @Override
    public void onFail() {
        LoginPrompt.fromActivity(activity).show(new LoginAccountCallback());
    }

    @Override
    public void onSuccess() {
        LoginPrompt.fromActivity(activity).show(new RefreshAccountCallback());
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void setLabel(String url) {
        // Opens the URL with mode 0, while the auto-pay guide uses 1.
        SecureWebViewActivity.startBasic(activity, 0, "", url);
    }

    @Override
    public String getLabel() {
        // One comma-separated string with no spaces. Keep that shape when adding entries.
        return "MON1102,MON1104,MON1106,MON1107";
    }


    public VipPaymentCallback(Activity activity) {
        super();
        this.activity = activity;
    }
}
