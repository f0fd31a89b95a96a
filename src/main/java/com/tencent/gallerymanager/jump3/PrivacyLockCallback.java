/*
 * After the privacy login prompt, gesture verification starts directly when an access key exists.
 * Otherwise a loading dialog is shown and PrivacyLockCheckRunnable is submitted to a thread pool;
 * it dismisses the dialog and chooses between verification and password setup.
 */
package com.tencent.gallerymanager.jump3;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

class PrivacyLockCallback extends LoginCallback {

    final IntentJumpHandler owner;
    final String albumPath;

    PrivacyLockCallback(IntentJumpHandler outer, String albumPath) {
        super();
        this.owner = outer;
        this.albumPath = albumPath;
    }

    public void onLoginResult(boolean success) {
        if (AccountInfoManager.getInstance().hasAccessKey()) {
            owner.startPrivacyGestureVerify(albumPath);
        } else {
            owner.activity.showLoading(GalleryActionUtils.getStringRes(R.string.please_wait));
            ThreadPoolManager.getInstance().submitLegacyCommon(
                    new PrivacyLockCheckRunnable(this));
        }
    }
}
