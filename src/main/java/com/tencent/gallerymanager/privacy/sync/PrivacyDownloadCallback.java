/*
 * Runs a full privacy-status cloud query once a guid is available. When fetchGuid delivers the
 * guid, onGuid reads the application and current login account and calls CloudDataRouter.queryAll.
 * PrivacyDownloadResultCallback then forwards the result to the ShellListCallback stored here. The
 * guid itself is not passed to the query.
 */
package com.tencent.gallerymanager.privacy.sync;

import android.app.Application;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.net.http.GuidCallback;
import com.tencent.gallerymanager.cloud.cache.CloudDataRouter;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

class PrivacyDownloadCallback implements GuidCallback {
    final ShellListCallback callback;

    PrivacyDownloadCallback(PrivacySyncManager host, ShellListCallback cb) {
        callback = cb;
    }

    @Override
    public void onGuid(String guid) {
        final Application application = AppManager.getInstance().application;
        String account = AccountInfoManager.getInstance().getLoginAccount();
        new CloudDataRouter(new PrivacyDownloadResultCallback(this), PhotoStatus.PRIVACY).queryAll(application, account);
    }
}
