package com.tencent.gallerymanager.ui.main.payment.vip;

import com.tencent.gallerymanager.ui.main.account.LoginCallback;

/**
 * The login result is ignored, so showing the prompt with this callback triggers no follow-up.
 */
public final class RefreshAccountCallback extends LoginCallback {

    @Override
    public void onLoginResult(boolean isLogin) {
    }


    RefreshAccountCallback() {
    }
}
