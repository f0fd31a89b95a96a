package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;

import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;

/**
 * Payment callbacks tied to one activity. n shows the login prompt with LoginAccountCallback, and
 * o shows it with RefreshAccountCallback.
 */
public final class VipPaymentCallback implements c.f.d.q.e.m.b_2 {

    private final Activity activity;

    @Override
    public int m() {
        return VipPlusManager.Companion.getVipAccountType();
    }

    @Override
    public void n() {
        LoginPrompt.fromActivity(activity).show(new LoginAccountCallback());
    }

    @Override
    public void o() {
        LoginPrompt.fromActivity(activity).show(new RefreshAccountCallback());
    }

    @Override
    public void v() {
    }

    @Override
    public void r(String url) {
        // Opens the URL with mode 0, while the auto-pay guide uses 1.
        SecureWebViewActivity.startBasic(activity, 0, "", url);
    }

    @Override
    public String q() {
        // One comma-separated string with no spaces. Keep that shape when adding entries.
        return "MON1102,MON1104,MON1106,MON1107";
    }


    public VipPaymentCallback(Activity activity) {
        super();
        this.activity = activity;
    }
}
