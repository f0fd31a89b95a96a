/*
 * Defers the cloud query of the recycle-bin list until a guid arrives.
 * RecycleDataManager.loadRecycleList hands it to fetchGuid. onGuid then builds a RECYCLE
 * CloudDataRouter that reports to a RecycleListResultCallback and queries every item of the
 * account logged in at that moment.
 */
package com.tencent.gallerymanager.privacy.sync;

import android.app.Application;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.net.http.GuidCallback;
import com.tencent.gallerymanager.cloud.cache.CloudDataRouter;
import com.tencent.gallerymanager.cloud.cache.CloudDataRouter.ResultListener;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

class RecycleListLoadTask implements GuidCallback {
    /**
     * Raw callback that may be null; RecycleListResultCallback then drops the query result.
     */
    final ShellListCallback callback;

    RecycleListLoadTask(RecycleDataManager repository, ShellListCallback outer) {
        this.callback = outer;
    }

    @Override
    public void onGuid(String guid) {
        Application app = AppManager.getInstance().application;
        String account = AccountInfoManager.getInstance().getLoginAccount();
        ResultListener listener = new RecycleListResultCallback(this);
        CloudDataRouter loader = new CloudDataRouter(listener, PhotoStatus.RECYCLE);
        loader.queryAll(app, account);
    }
}
