/*
 * Holds the activity and images of a lock request while the login prompt from
 * IdPhotoLockHelper.showLoginLockDialog is open. On any login result it submits
 * GestureVerifyRunnable to the thread pool, whatever isLogin says. That runnable and its
 * follow-ups read these fields back.
 */
package com.tencent.gallerymanager.ui.main.classification;

import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;

final class LoginLockCallback extends LoginCallback {
    final BaseFragmentTintBarActivity activity;
    final ArrayList imageInfos;

    LoginLockCallback(BaseFragmentTintBarActivity baseFragmentTintBarActivity, ArrayList arrayList) {
        this.activity = baseFragmentTintBarActivity;
        this.imageInfos = arrayList;
    }

    @Override
    public void onLoginResult(boolean isLogin) {
        ThreadPoolManager.getInstance().submitLegacyCommon(new GestureVerifyRunnable(this));
    }
}
